package common;

/**
 * Resource ids (string), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class DialogStrings {
    public static int cancel = 2131955861;
    public static int confirm = 2131955916;
}
