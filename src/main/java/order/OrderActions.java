/*
 * Defines order action names as public, non-final static strings. isModifyingAction matches only
 * New, Replace and Cancel, case-sensitively, and returns false for null because each constant is
 * the receiver of equals.
 */
package order;

/**
 * Order Action Type
 */
public class OrderActions {
    static public String newAction = "New";
    static public String replaceAction = "Replace";
    static public String cancelAction = "Cancel";
    static public String setLeverageAction = "SetLeverage";
    static public String assignPosBalanceAction = "AssignPosBalance";
    static public String liqRequestAction = "LiqRequest";
    static public String adlResultAction =  "ADLResult";

    static public String switchPosModeAction =  "SwitchPosMode";

    public static boolean isModifyingAction(String action) {
        return newAction.equals(action) || replaceAction.equals(action) || cancelAction.equals(action);
    }
}
