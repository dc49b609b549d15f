/*
 * Checks, under Robolectric, two things MainActivity gets from the library: the exit dialog behind
 * the back key, and the serif typeface replaced by an asset font. Each test launches the activity
 * fully with buildActivity(...).setup().
 */
package galvario.generalutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import galvario.whatthefish.MainActivity;
import galvario.whatthefish.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void backAsksBeforeLeavingButNotOverTheSplash() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // During the splash, back opens no dialog; the looper's clock then moves 4 s, past the
        // splash.
        activity.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No only dismisses the dialog, so the activity keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Yes calls finish, which isFinishing then reports.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serifIsTheRavieAssetInTheLayout() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The family name of SERIF's font description is the asset, so the swap happened; the
        // score text holding that same object shows the layout got the replaced typeface.
        assertEquals("RAVIE.ttf", shadowOf(Typeface.SERIF).getFontDescription().getFamilyName());
        assertSame(Typeface.SERIF, ((TextView) activity.findViewById(R.id.tvScore)).getTypeface());
    }
}
