/*
 * Gathers helpers that an activity holds: preference readers and writers, an ad request, an exit
 * dialog, store links, view snapshots and a store version check. The activity given to the
 * constructor is the context for every helper except showExitApp, which uses the activity passed
 * to it. checkAppVersion reads the store page on a background thread and compares the version it
 * finds with the installed versionName. When they differ, it shows a dialog on the main thread
 * whose Update button calls openAppInStore. The page read and the web fallback of openAppInStore
 * both build their address from getStorePageUrl plus the package name.
 */
package galvario.generalutils;

import galvario.generalutils.pref.ReadPref;
import galvario.generalutils.pref.SavePref;
import galvario.generalutils.utils.NetworkUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.ads.AdRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    /**
     * The store page's address up to the package name; the system property store.url replaces it.
     */
    private static final String STORE_PAGE_URL = "http://play.google.com/store/apps/details?id=";

    /**
     * Captures the text between the closing angle bracket of an element carrying
     * itemprop="softwareVersion" and the next opening bracket; for <div
     * itemprop="softwareVersion"> 1.1 </div>, group 1 is " 1.1 ", which readStoreVersion trims to
     * "1.1".
     */
    private static final Pattern SOFTWARE_VERSION = Pattern.compile("itemprop=\"softwareVersion\"[^>]*>([^<]*)<");

    /**
     * Context for the preference helpers, the store intents, the version check and its dialog.
     */
    private Activity activity;
    private boolean displayAds;

    public Utils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call builds a new reader over the default preferences; getSavedPref does the same for
     * writing.
     */
    public ReadPref getReadPref() {
        return new ReadPref(activity);
    }

    public SavePref getSavedPref() {
        return new SavePref(activity);
    }

    public void setDisplayAds(boolean displayAds) {
        this.displayAds = displayAds;
    }

    public AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Asks whether to leave; yes finishes the activity, no keeps the game.
     */
    public void showExitApp(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Do you want to leave the game?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishes the activity passed in, not the field, so the dialog may belong
                        // to a different activity than the one this Utils was built with.
                        activity.finish();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Opens this app's page in the store app, or its web page when no store app takes it.
     */
    public void openAppInStore() {
        String packageName = activity.getPackageName();
        try {
            // The market scheme is taken by the store app; when none is installed, startActivity
            // throws ActivityNotFoundException and the catch opens the web page address instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getStorePageUrl() + packageName)));
        }
    }

    /**
     * Returns null when the view has no size yet.
     */
    public Bitmap getBitmapFromView(View view) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        // ARGB_8888 keeps transparency; drawing the view onto a Canvas over the bitmap copies what
        // the view shows at that moment.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Reads the version on the store page off the main thread and, when it differs from the
     * installed one, offers the update. Without a network, or without a version, nothing shows.
     */
    public void checkAppVersion() {
        // Returns before any thread starts, so without a connection the page is never read.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            return;
        }
        // Android forbids network reads on the main thread, hence the thread; its name
        // "checkAppVersion" lets callers find and join it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String storeVersion = readStoreVersion();
                // A null installed version counts as different, so any store version found is
                // offered; "1.0" against "1.0" shows nothing, but "1.0" against "1.0.0" would
                // offer an update.
                if (storeVersion != null && !storeVersion.equals(getInstalledVersion())) {
                    // Dialogs must be built on the UI thread, so the result hops back there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNewVersion(storeVersion);
                        }
                    });
                }
            }
        }, "checkAppVersion").start();
    }

    private String getStorePageUrl() {
        // Lets a run, such as the tests, point elsewhere, e.g. at a file: URL; the package name is
        // appended to whatever this returns, so the value must end where the id goes.
        return System.getProperty("store.url", STORE_PAGE_URL);
    }

    private String readStoreVersion() {
        // try-with-resources closes the stream on every path, including a failed match.
        try (InputStream in = new URL(getStorePageUrl() + activity.getPackageName()).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // page as one token; an empty page has no token and yields an empty string.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            Matcher matcher = SOFTWARE_VERSION.matcher(scanner.hasNext() ? scanner.next() : "");
            String version = matcher.find() ? matcher.group(1).trim() : "";
            // No match, or only whitespace between the tags, gives null, so checkAppVersion shows
            // nothing.
            return version.isEmpty() ? null : version;
        } catch (IOException e) {
            // Any read failure, such as an unreachable host or a missing file, ends quietly as no
            // version.
            return null;
        }
    }

    private String getInstalledVersion() {
        try {
            // Flags 0 asks for no extra package data; versionName is the string compared with the
            // store's and may be null.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private void showNewVersion(String version) {
        new AlertDialog.Builder(activity)
                .setTitle("New version")
                .setMessage("Version " + version + " is out.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Goes through the market scheme first, with the web page as fallback.
                        openAppInStore();
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
