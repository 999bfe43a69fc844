package app.resources;

/**
 * Resource ids (color), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class Colors {
    public static int button_text_disabled = 2131103771;
    public static int button_text_enabled = 2131103772;
    public static int dialog_background = 2131103813;
    public static int hint_text = 2131103834;
    public static int quote_fall = 2131103886;
    public static int quote_rise = 2131103887;
}
