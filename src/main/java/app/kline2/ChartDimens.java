/*
 * Holds twelve int values in public static fields for chart size lookups. They are not final, so
 * reassigning one changes it for all readers.
 */
package app.kline2;

public final class ChartDimens
{
	public static int dimenSlot01 = 2131165273;
	public static int dimenSlot02 = 2131165274;
	public static int dimenSlot03 = 2131165275;
	public static int dimenSlot04 = 2131165276;
	public static int dimenSlot05 = 2131165277;
	public static int dimenSlot06 = 2131165278;
	public static int dimenSlot07 = 2131165279;
	public static int dimenSlot08 = 2131165280;
	public static int dimenSlot09 = 2131165281;
	public static int dimenSlot10 = 2131165282;
	public static int dimenSlot11 = 2131165283;
	public static int dimenSlot12 = 2131165284;
}
