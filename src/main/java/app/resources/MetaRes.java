package app.resources;

/**
 * Resource ids (id), one public static field per resource. The fields are not final; each value
 * is pinned to its resource in res/values/public.xml.
 */
public final class MetaRes {
    public static int ID_COIN_LAYOUT = 2131365906;
    public static int ID_COIN_TEXT = 2131365907;
    public static int ID_DATE_LAYOUT = 2131365908;
    public static int ID_DATE_TEXT = 2131365909;
    public static int ID_DEFALT_TEXT = 2131365910;
    public static int ID_DEFAULT = 2131365911;
    public static int ID_LL_CONTAINER = 2131365912;
    public static int ID_RECORDLIST = 2131365913;
    public static int ID_RECORD_CONTENT = 2131365914;
    public static int ID_RECORD_STATUS = 2131365915;
    public static int ID_RECORD_STATUS_TEXT = 2131365916;
    public static int ID_SMART_REFRESH = 2131365917;
    public static int ID_STATUS_TEXT = 2131365918;
}
