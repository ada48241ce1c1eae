package app.res;

/**
 * A table of string resource ids, like {@link DrawableIds}; the ids are pinned in
 * res/values/public.xml.
 */
public abstract class StringIds {
    public static int cache_pref_key = 0x7f130300;
    public static int theo_download_progress_title = 0x7f130301;
    public static int theo_download_status_percentage = 0x7f130302;
    public static int theo_download_failed_status_title = 0x7f130303;
    public static int theo_download_finished_status_title = 0x7f130304;
    public static int theo_download_paused_status_title = 0x7f130305;
    public static int theo_download_stopped_status_title = 0x7f130306;
    public static int theo_download_default_status_title = 0x7f130307;
}
