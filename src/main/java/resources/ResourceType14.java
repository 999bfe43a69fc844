/*
 * Declares four public static int fields, each valued as the number in its name.
 */
package resources;

public final class ResourceType14 {
	public static int res2132017164 = 2132017164;
	public static int res2132017612 = 2132017612;
	public static int res2132017719 = 2132017719;
	public static int res2132018182 = 2132018182;
}
