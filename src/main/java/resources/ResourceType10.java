/*
 * Declares one public static int field whose value, 2131755008, matches its name.
 */
package resources;

public final class ResourceType10 {
	public static int res2131755008 = 2131755008;
}
