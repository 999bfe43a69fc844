/*
 * Declares one public static int field whose value, 2131886080, matches its name.
 */
package resources;

public final class ResourceType12 {
	public static int res2131886080 = 2131886080;
}
