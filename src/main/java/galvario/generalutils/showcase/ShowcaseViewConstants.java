package galvario.generalutils.showcase;

/**
 * Class used to save the preference keys used By Showcase Views
 */

public class ShowcaseViewConstants {

    //Key for saving information about single shots so they don't show again
    public static final String KEY_ONE_SHOT = "one_shot_";



}
