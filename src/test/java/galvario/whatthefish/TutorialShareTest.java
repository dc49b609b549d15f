/*
 * Checks three actions of MainActivity: the tutorial's clip sequence, sharing the final score, and
 * the rate button. It reuses GameTest's static helpers for launching, clicking, playing and ending
 * a game. Sharing depends on the storage permission answer, which the test supplies by calling
 * onRequestPermissionsResult directly.
 */
package galvario.whatthefish;

import static galvario.whatthefish.GameTest.click;
import static galvario.whatthefish.GameTest.endGame;
import static galvario.whatthefish.GameTest.meet;
import static galvario.whatthefish.GameTest.play;
import static galvario.whatthefish.GameTest.resultButton;
import static galvario.whatthefish.GameTest.start;
import static galvario.whatthefish.GameTest.text;
import static galvario.whatthefish.GameTest.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TutorialShareTest {

    @Test
    public void tutorialPlaysFourClipsWithTheirTexts() {
        MainActivity activity = start().get();
        VideoView video = activity.findViewById(R.id.videoPreview);
        ImageButton skip = activity.findViewById(R.id.btnSkip);
        // Texts come in the order of the tutorial string array, while the clips play as help 1, 4,
        // 5, 2.
        String[] texts = activity.getResources().getStringArray(R.array.tutorial);
        int[] clips = {R.raw.what_the_fish_help_1_120, R.raw.what_the_fish_help_4_120,
                R.raw.what_the_fish_help_5_120, R.raw.what_the_fish_help_2_120};
        // The first time the last clip is skipped, the second time it plays to its end.
        for (int round = 0; round < 2; round++) {
            // Menu child 2 opens the tutorial each round.
            click(activity, R.id.layoutOptions, 2);
            for (int i = 0; i < 4; i++) {
                assertEquals(View.VISIBLE, visibility(activity, R.id.layoutVideoTutorial));
                assertEquals(texts[i], text(activity, R.id.tvTutorialText));
                // The URI joins the android.resource scheme, the package name and the raw resource
                // id.
                assertEquals("android.resource://galvario.whatthefish/" + clips[i], shadowOf(video).getVideoURIString());
                // The button shows a skip icon on the first three clips and a play icon on the
                // last.
                assertEquals(i < 3 ? R.drawable.ic_skip : R.drawable.ic_play,
                        shadowOf(skip.getDrawable()).getCreatedFromResId());
                // The second clip, and the last in the second round, move on by finishing; the others by skip.
                if (i == 1 || i == 3 && round == 1) shadowOf(video).getOnCompletionListener().onCompletion(null);
                else skip.performClick();
            }
            // After four clips the panel closes, whichever way the last one ended.
            assertEquals(View.GONE, visibility(activity, R.id.layoutVideoTutorial));
        }
    }

    @Test
    public void shareAsksForStorageThenSendsTheScoreCardOrText() throws Exception {
        MainActivity activity = start().get();
        play(activity);
        meet(activity, activity.positionsLargeStar.get(0));
        activity.changePos();
        endGame(activity);
        // Gives the results panel 100 ms of looper time before sharing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View share = resultButton(activity, 5);

        // Without the permission, share requests it with code 123, PermissionUtility's request
        // code.
        share.performClick();
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denial still shares, but as plain text carrying the score 10 from one large star.
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The share intent sits in EXTRA_INTENT of the started intent, as with a chooser.
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", sent.getType());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("10"));

        // Once granted, share sends an image stream, the score card, with text holding the store
        // link.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.performClick();
        sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", sent.getType());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=galvario.whatthefish"));
    }

    @Test
    public void rateOpensTheStorePage() {
        MainActivity activity = start().get();
        // Menu child 3 rates; its intent matches openAppInStore's market-scheme address with the
        // package id.
        click(activity, R.id.layoutOptions, 3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=galvario.whatthefish", intent.getDataString());
    }
}
