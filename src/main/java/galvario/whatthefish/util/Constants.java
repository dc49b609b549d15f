package galvario.whatthefish.util;

public class Constants {
    public static final String SKU_REMOVE_ADS = "remove_ads";

    /**
     * These strings are stored preference keys, and changing one loses the values already saved.
     */
    public static String KEY_HIGH_SCORE = "hdhchusuyuigjk";
    public static String KEY_LARGE_STARS_SCORE = "h80lkkugtuytqd";
    public static String KEY_SMALL_STARS_SCORE = "98iubhsgyfafv";

    //The flag to keep track whether ads are removed
    public static String ADS_REMOVED = "u23ghsjbkajsdbuaihdgiuyg";


}
