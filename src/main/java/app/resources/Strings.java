/*
 * Each field is a mutable public static int naming one string resource, which callers pass
 * wherever a string id is taken. Because the fields are not final, they are not compile-time
 * constants. Java reads them at run time, never inlines them into callers, and rejects them as
 * switch case labels, so callers must compare them with if statements.
 */
package app.resources;

/**
 * Resource ids (string), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class Strings {
    /**
     * The fields run in ascending id order, from 2131955768 here to 2131956679 at the end, so a
     * new field can be slotted in by its id.
     */
    public static int add_favorite = 2131955768;
    public static int cancel = 2131955861;
    public static int cancelOrderPrompt = 2131955865;
    public static int cancel_favorite = 2131955876;
    public static int confirm = 2131955916;
    public static int input_hint = 2131956088;
    public static int labelFilled = 2131956124;
    public static int labelPrice = 2131956125;
    public static int labelQuantity = 2131956126;
    public static int labelValue = 2131956128;
    public static int liveTitle = 2131956176;
    public static int phoneHint = 2131956348;
    public static int phoneInfoMessage = 2131956349;
    public static int phoneInfoTitle = 2131956350;
    public static int pinTitleBoth = 2131956351;
    public static int pinTitleNew = 2131956352;
    public static int pinTitleOne = 2131956353;
    public static int pnlDescription = 2131956361;
    public static int pnlTitle = 2131956365;
    public static int priceDescription = 2131956382;
    public static int priceMarket = 2131956386;
    public static int priceTitle = 2131956387;
    public static int resetViaEmailTip = 2131956418;
    public static int roiDescription = 2131956445;
    public static int roiTitle = 2131956447;
    public static int spotWalletTitle = 2131956511;
    public static int spot_setting = 2131956527;
    public static int symbol_setting = 2131956557;
    public static int triggerPrice = 2131956652;
    public static int verifySuccess = 2131956679;
}
