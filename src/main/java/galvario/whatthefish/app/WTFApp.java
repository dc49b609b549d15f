/*
 * Application startup that swaps the default serif and monospace fonts for bundled ones, starts
 * Crashlytics through Fabric, and initialises mobile ads with the app id string resource.
 */
package galvario.whatthefish.app;

import galvario.generalutils.utils.FontsOverride;
import galvario.whatthefish.R;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

public class WTFApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity is created, so every screen sees the replaced fonts.
        FontsOverride.setDefaultFont(this, "SERIF", "RAVIE.ttf");
        FontsOverride.setDefaultFont(this, "MONOSPACE", "Ubuntu-M.ttf");

        //Crashlytics
        Fabric.with(this, new Crashlytics());


        MobileAds.initialize(this, getString(R.string.app_id));
    }
}
