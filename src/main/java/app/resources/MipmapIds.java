package app.resources;

/**
 * Resource ids (mipmap), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class MipmapIds {
    public static int ic_logo = 2131693568;
}
