package resources;

/**
 * Resource ids (mipmap), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class Mipmaps {
    public static int ic_add = 2131696384;
    public static int ic_home_deposit = 2131696385;
}
