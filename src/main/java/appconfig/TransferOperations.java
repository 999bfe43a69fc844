/*
 * Pairs each transfer direction's operation name with its numeric code as static fields.
 */
package appconfig;

public class TransferOperations {
    public static String perpToSpotOperation = "OP_PERP_TO_SPOT";
    public static String spotToPerpOperation = "OP_SPOT_TO_PERP";
    public static int perpToSpotCode = 20005;
    public static int spotToPerpCode = 20006;
}
