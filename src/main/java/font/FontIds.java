package font;

/**
 * Resource ids (font), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class FontIds {
    public static int main = 2131300352;
}
