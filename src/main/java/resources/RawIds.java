package resources;

/**
 * Resource ids (raw), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class RawIds {
    public static int loading = 2131890176;
}
