/*
 * Drives MainActivity's game under Robolectric through its item lists positionsLargeStar,
 * positionsSmallStar and positionsFish. Static helpers launch past the splash, press layout
 * children by index, push every item far right, and place one item on the main fish so the next
 * tick meets it. Items move either by the game's own loop, whose work runs on the main looper, or
 * by calling changePos and hitCheck directly for a single step. The tests cover the fish's
 * movement, scoring and speed, score thresholds, saved totals and best, restart, pause and the
 * info panel.
 */
package galvario.whatthefish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import galvario.generalutils.pref.ReadPref;
import galvario.generalutils.pref.SavePref;
import galvario.whatthefish.model.Position;
import galvario.whatthefish.util.Constants;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /** Launches the app as a device does and lets the splash's 4 s pass. */
    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // idleFor advances the looper's clock by 4 s, running the delayed step that leaves the
        // splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return controller;
    }

    /**
     * Indexes follow the layout's child order, so reordering a layout breaks the tests that use
     * them.
     */
    static void click(Activity activity, int layoutId, int index) {
        ((ViewGroup) activity.findViewById(layoutId)).getChildAt(index).performClick();
    }

    /** A button of the results panel, which stands in layoutResult over the score card. */
    static View resultButton(Activity activity, int index) {
        // Child 1 of layoutResult holds the buttons; index counts within it.
        return ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.layoutResult)).getChildAt(1)).getChildAt(index);
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses play and moves every item far to the right, so that only what a test places meets the fish. */
    static void play(MainActivity activity) {
        click(activity, R.id.layoutOptions, 0);
        // 1000000 px lies far off any screen, so these items stay clear of the fish during a short
        // test.
        for (Position item : activity.positionsLargeStar) item.setX(1000000);
        for (Position item : activity.positionsSmallStar) item.setX(1000000);
        for (Position item : activity.positionsFish) item.setX(1000000);
    }

    /** Puts the item where the main fish is, so that the next tick of the loop meets it. */
    static void meet(MainActivity activity, Position item) {
        item.setX(0);
        // Uses the fish view's y at this moment, so the item must be checked before the fish
        // moves.
        item.setY((int) activity.findViewById(R.id.mainFish).getY());
    }

    /** Runs what the game loop posts to the main thread, one task at a time, until done holds. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A 10 s wall-clock limit turns a loop that never reaches done into a failure instead of a
        // hang.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // An idle looper means nothing has been posted yet, so a 1 ms sleep gives the loop
            // time; running one task at a time checks done after each, so the test stops at the
            // exact state rather than many ticks later.
            if (looper.isIdle()) Thread.sleep(1);
            else looper.runOneTask();
        }
    }

    /** Lets the loop run for a while, then gives the distance that the item moved. */
    static int moved(Position item) throws InterruptedException {
        // Runs pending ticks first so x is read after them; a positive result means leftward
        // motion, 0 means stopped.
        shadowOf(Looper.getMainLooper()).idle();
        int x = item.getX();
        // Gives the loop 100 ms of wall-clock time to post more ticks.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return x - item.getX();
    }

    static void endGame(MainActivity activity) throws InterruptedException {
        // Enemy fish 0 on the main fish ends the game; the results panel showing is the sign that
        // it ended.
        meet(activity, activity.positionsFish.get(0));
        runUntil(() -> visibility(activity, R.id.layoutResult) == View.VISIBLE);
    }

    @Test
    public void appStartsOnTheMenu() {
        MainActivity activity = start().get();
        assertEquals(View.GONE, visibility(activity, R.id.layoutSplash));
        assertEquals(View.VISIBLE, visibility(activity, R.id.layoutOptions));
        // With nothing saved, the best score and both star totals read as 0.
        assertEquals("Best : 0", text(activity, R.id.tvScore));
        assertEquals("0", text(activity, R.id.tvLargeStarCount));
        assertEquals("0", text(activity, R.id.tvSmallStarCount));
    }

    @Test
    public void touchLiftsReleaseSinksAndCatchesScoreAndSpeedUp() throws Exception {
        MainActivity activity = start().get();
        play(activity);
        View fish = activity.findViewById(R.id.mainFish);
        // ACTION_DOWN lifts the fish until y is 0, the top; ACTION_UP lets it sink to the frame's
        // height minus the fish's height.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        runUntil(() -> fish.getY() == 0);
        // One more step at a bound leaves y there, so the fish is held at the edge, not pushed
        // past it.
        activity.changePos();
        assertEquals(0, fish.getY(), 0);
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        int bottom = activity.findViewById(R.id.frame).getHeight() - fish.getHeight();
        runUntil(() -> fish.getY() == bottom);
        activity.changePos();
        assertEquals(bottom, fish.getY(), 0);

        // Speeds start whole, so the first catch of either kind makes every step a pixel longer.
        for (int kind = 0; kind < 2; kind++) {
            if (kind == 1) {
                activity = start().get();
                play(activity);
            }
            // Small star 2 was pushed far right by play, so it meets nothing; its step before and
            // after a catch measures the speed.
            Position far = activity.positionsSmallStar.get(2);
            int x = far.getX();
            activity.changePos();
            int step = x - far.getX();
            meet(activity, (kind == 0 ? activity.positionsLargeStar : activity.positionsSmallStar).get(0));
            x = far.getX();
            activity.changePos();
            // One pixel more per step after the catch.
            assertEquals(step + 1, x - far.getX());
            // Per these texts, a large star scores 10 and a small one 30.
            assertEquals(kind == 0 ? "Score : 10" : "Score : 30", text(activity, R.id.tvScore));
            assertEquals(kind == 0 ? "1" : "0", text(activity, R.id.tvLargeStarCount));
            assertEquals(kind == 0 ? "0" : "1", text(activity, R.id.tvSmallStarCount));
            // Pauses this game before the next launch.
            activity.playPauseGame(null);
        }
    }

    @Test
    public void scoreThresholdsHideAndShowItems() {
        MainActivity activity = start().get();
        play(activity);
        View star2 = activity.findViewById(R.id.orange2);
        View star3 = activity.findViewById(R.id.orange3);
        View fish2 = activity.findViewById(R.id.black2);
        View fish3 = activity.findViewById(R.id.black3);
        // Each pass catches one small star, 30 points, so the score climbs from 30 to 1200.
        for (int score = 30; score <= 1200; score += 30) {
            meet(activity, activity.positionsSmallStar.get(0));
            // hitCheck alone scores the meeting without moving any item.
            activity.hitCheck();
            // Star 2 goes at a score above 300 and star 3 above 800; fish 2 appears from 700 and
            // fish 3 from 1200.
            assertEquals(score > 300 ? View.GONE : View.VISIBLE, star2.getVisibility());
            assertEquals(score > 800 ? View.GONE : View.VISIBLE, star3.getVisibility());
            assertEquals(score < 700 ? View.INVISIBLE : View.VISIBLE, fish2.getVisibility());
            assertEquals(score < 1200 ? View.INVISIBLE : View.VISIBLE, fish3.getVisibility());
        }
        activity.playPauseGame(null);
    }

    @Test
    public void enemyFishEndsTheGameAndSavesTotalsAndBest() throws Exception {
        // Seeds 5 saved large stars so the totals show addition: 5 + 1 = 6.
        new SavePref(RuntimeEnvironment.getApplication()).saveInt(Constants.KEY_LARGE_STARS_SCORE, 5);
        MainActivity activity = start().get();
        play(activity);
        meet(activity, activity.positionsLargeStar.get(0));
        activity.changePos();
        meet(activity, activity.positionsSmallStar.get(0));
        activity.changePos();
        // Two enemy fish at once end the game, and add its stars, once.
        meet(activity, activity.positionsFish.get(1));
        endGame(activity);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The hit vibrates for 500 ms.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertEquals(View.GONE, visibility(activity, R.id.frame));
        // 10 for the large star plus 30 for the small one gives 40, above the saved best of 0.
        assertEquals("40", text(activity, R.id.scoreLabelResult));
        assertEquals("40", text(activity, R.id.tvScoreToShare));
        assertEquals("Best : 40", text(activity, R.id.highScoreLabel));
        assertEquals("6", text(activity, R.id.tvLargeStarCountTotal));
        assertEquals("1", text(activity, R.id.tvSmallStarCountTotal));
        // No movement shows the loop stopped with the game.
        assertEquals(0, moved(activity.positionsFish.get(1)));

        activity = start().get();
        // A new launch shows the saved best and large-star total.
        assertEquals("Best : 40", text(activity, R.id.tvScore));
        assertEquals("6", text(activity, R.id.tvLargeStarCount));
        play(activity);
        meet(activity, activity.positionsSmallStar.get(0));
        activity.changePos();
        // This game scores 30, below 40, so the best stays.
        endGame(activity);
        assertEquals("Best : 40", text(activity, R.id.highScoreLabel));
        ReadPref prefs = new ReadPref(activity);
        assertEquals(40, prefs.getIntValue(Constants.KEY_HIGH_SCORE));
        assertEquals(6, prefs.getIntValue(Constants.KEY_LARGE_STARS_SCORE));
        // Small stars add up over games: 1 + 1 = 2.
        assertEquals(2, prefs.getIntValue(Constants.KEY_SMALL_STARS_SCORE));
    }

    @Test
    public void restartStartsANewGameWithoutTheMenu() throws Exception {
        ActivityController<MainActivity> controller = start();
        play(controller.get());
        endGame(controller.get());
        // Button 4 of the results panel restarts.
        resultButton(controller.get(), 4).performClick();
        // Gives delayed tasks 300 ms of looper time before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        MainActivity activity = controller.get();
        assertEquals(View.GONE, visibility(activity, R.id.layoutSplash));
        assertEquals(View.GONE, visibility(activity, R.id.layoutOptions));
        assertEquals(View.VISIBLE, visibility(activity, R.id.frame));
        assertEquals("Score : 0", text(activity, R.id.tvScore));
        // Items move again, so the loop runs in the new game.
        assertTrue(moved(activity.positionsFish.get(0)) != 0);
        activity.playPauseGame(null);
    }

    @Test
    public void pauseStopsItemsResumeMovesThemOnAndLeavingPauses() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        play(activity);
        Position star = activity.positionsLargeStar.get(0);
        // Puts the star on screen with room to move left.
        star.setX(300);
        assertTrue(moved(star) > 0);
        // Child 3 of the current stats bar pauses; layoutPlayPause then shows, and its child 0
        // resumes.
        click(activity, R.id.layoutCurrentStats, 3);
        assertEquals(View.VISIBLE, visibility(activity, R.id.layoutPlayPause));
        assertEquals(0, moved(star));
        click(activity, R.id.layoutPlayPause, 0);
        assertEquals(View.GONE, visibility(activity, R.id.layoutPlayPause));
        assertTrue(moved(star) > 0);
        // Leaving the activity pauses the game as the button does.
        controller.pause();
        assertEquals(View.VISIBLE, visibility(activity, R.id.layoutPlayPause));
        assertEquals(0, moved(star));
    }

    @Test
    public void infoOpensAndCloseBringsTheMenuBack() {
        MainActivity activity = start().get();
        // Menu child 1 opens the info panel; the info panel's child 1 closes it.
        click(activity, R.id.layoutOptions, 1);
        assertEquals(View.VISIBLE, visibility(activity, R.id.layoutInfo));
        assertEquals(View.GONE, visibility(activity, R.id.layoutOptions));
        assertEquals(View.GONE, visibility(activity, R.id.layoutCurrentStats));
        click(activity, R.id.layoutInfo, 1);
        assertEquals(View.GONE, visibility(activity, R.id.layoutInfo));
        assertEquals(View.VISIBLE, visibility(activity, R.id.layoutOptions));
        assertEquals(View.VISIBLE, visibility(activity, R.id.layoutCurrentStats));
    }
}
