package uikit;

/**
 * Resource ids (id), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class ViewIds {
    public static int lottie_loading = 2131366879;
}
