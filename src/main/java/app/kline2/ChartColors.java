/*
 * Holds nineteen int values in public static fields for chart colour lookups. The fields are not
 * final, so any code can reassign them, and every later reader then sees the new value.
 */
package app.kline2;

public final class ChartColors
{
	public static int colorSlot01 = 2131099720;
	public static int colorSlot02 = 2131099721;
	public static int colorSlot03 = 2131099722;
	public static int colorSlot04 = 2131099723;
	public static int colorSlot05 = 2131099724;
	public static int colorSlot06 = 2131099725;
	public static int colorSlot07 = 2131099726;
	public static int colorSlot08 = 2131099727;
	public static int colorSlot09 = 2131099728;
	public static int colorSlot10 = 2131099729;
	public static int colorSlot11 = 2131099731;
	public static int colorSlot12 = 2131099732;
	public static int colorSlot13 = 2131099733;
	public static int colorSlot14 = 2131099734;
	public static int colorSlot15 = 2131099735;
	public static int colorSlot16 = 2131099736;
	public static int colorSlot17 = 2131099864;
	public static int colorSlot18 = 2131099865;
	public static int colorSlot19 = 2131100552;
}
