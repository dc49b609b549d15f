/*
 * Runs Utils.checkAppVersion against a store page written to disk: the store.url property must
 * name a file: URL directory, to which the package name is appended. Each test writes a page with
 * a given version, launches MainActivity, joins the check's thread and drains the main looper so
 * any dialog appears. The page is deleted after each test so none carries into the next.
 */
package galvario.generalutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import galvario.whatthefish.MainActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    /**
     * Built the same way as the URL that readStoreVersion opens, so the file written here is the
     * page that gets read.
     */
    private final File page = new File(URI.create(System.getProperty("store.url") + "galvario.whatthefish"));

    @After
    public void removePage() {
        page.delete();
    }

    /** Puts a store page giving the version where store.url points, launches the app and waits for the check. */
    private MainActivity launchWithStoreVersion(String version) throws Exception {
        page.getParentFile().mkdirs();
        // Spaces around the version exercise the trim in readStoreVersion.
        Files.write(page.toPath(), ("<div itemprop=\"softwareVersion\"> " + version + " </div>").getBytes());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the background read by thread name; with no network no such thread exists and
        // the loop joins nothing.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("checkAppVersion")) thread.join();
        }
        // The dialog is posted with runOnUiThread, so it appears only once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void newerVersionIsOfferedAndUpdateOpensTheStore() throws Exception {
        MainActivity activity = launchWithStoreVersion("1.1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Update calls openAppInStore, whose first intent uses the market scheme with the package
        // id.
        assertEquals("market://details?id=galvario.whatthefish",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void installedVersionShowsNothing() throws Exception {
        // Passes only while the installed versionName is "1.0", since equal strings give no
        // dialog.
        launchWithStoreVersion("1.0");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutNetworkNothingIsRead() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, no dialog shows even though the page offers 1.1.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launchWithStoreVersion("1.1");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
