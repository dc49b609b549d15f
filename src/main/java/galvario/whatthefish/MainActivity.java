/*
 * Runs a side-scrolling tap game. The player fish rises while the screen is held and sinks when it
 * is released, large and small stars drift left to be collected, and touching an enemy fish ends
 * the round. onCreate binds the views, fills parallel lists of views and Positions, and derives
 * speeds from the display size. startGame then starts a 20 ms Timer whose ticks post changePos to
 * the main thread, and changePos runs hitCheck before moving everything. Round scores live in
 * fields while the best score and star totals live in preferences, and alreadyStarted survives
 * recreate so a restart skips the splash and begins a new round at once.
 */
package galvario.whatthefish;

import galvario.whatthefish.model.Position;
import galvario.whatthefish.util.Constants;
import galvario.whatthefish.util.PermissionUtility;
import galvario.whatthefish.util.SoundPlayer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends BaseActivity, which supplies getUtils, getReadPref and getContext; these are used here
 * for preferences, ads, store links and capturing a view as a bitmap.
 */
public class MainActivity extends BaseActivity {

    private static String TAG = MainActivity.class.getSimpleName();

    private TextView tvScore;
    private TextView scoreLabelResult;
    private TextView tvScoreToShare;
    private TextView highScoreLabel;
    private ImageView mainFish;
    private ImageView orange;
    private ImageView orange1;
    private ImageView orange2;
    private ImageView orange3;
    private ImageView pink;
    private ImageView pink1;
    private ImageView pink2;
    private ImageView black;
    private ImageView black1;
    private ImageView black2;
    private ImageView black3;
    private ImageView imgWaterBack;
    private ImageView imgGrassBack;
    private FrameLayout frame;

    private TextView tvLargeStarCount, tvSmallStarCount, tvLargeStarCountTotal, tvSmallStarCountTotal, tvTutorialText;

    private View layoutOptions, layoutCurrentStats, layoutInfo, layoutResults, layoutPlayPause, layoutVideoTutorial;

    private ImageButton btnSkip;

    private InterstitialAd mAfterGameAd;

    private View layoutSplash;

    /**
     * Integer positions kept index-parallel to listLargeStars, listSmallStars and listFishes.
     * changePos and hitCheck read position i together with view i, so each pair of lists must stay
     * the same length.
     */
    ArrayList<Position> positionsLargeStar;
    ArrayList<Position> positionsSmallStar;
    ArrayList<Position> positionsFish;

    /**
     * Counts for the current round only. Nothing in this class resets them, so a new round gets
     * zeros because restart recreates the activity.
     */
    private int score = 0;
    private int largeStarsScore = 0;
    private int smallStarsScore = 0;
    /**
     * frameHeight and the player fish's size are captured once in startGame. mainFishY is the
     * fish's top edge, and it is the value moved and clamped on each tick.
     */
    private int frameHeight;
    private int mainFishY;
    private int mainFishWidth;
    private int mainFishHeight;

    private SoundPlayer sound;

    private Timer timer;
    /**
     * Created while the activity is constructed, so it is bound to the main looper and lets
     * Timer-thread code post work back to where views may be touched.
     */
    private Handler handler = new Handler();

    private int screenWidth;
    private int screenHeight;

    /**
     * Pixels moved per 20 ms tick. They are doubles so increaseSpeed can add fractions, even
     * though the positions they change are ints.
     */
    private double mainFishSpeed;
    private double largeStarsSpeed;
    private double smallStarsSpeed;
    private double fishSpeed;

    /**
     * action_flg is true while a finger is down. start_flg is true only between startGame and
     * showGameEnd, and it gates touch handling, timer scheduling and enemy collisions.
     */
    private boolean action_flg = false;
    private boolean start_flg = false;

    private ArrayList<ImageView> listLargeStars;
    private ArrayList<ImageView> listSmallStars;
    private ArrayList<ImageView> listFishes;

    /**
     * Persisted best score and lifetime star totals. They are read in onCreate and then compared
     * against or added to in showGameEnd.
     */
    int highScore;
    int largeStarsScoreStored;
    int smallStarsScoreStored;

    /**
     * Written to the saved-state bundle, so after recreate onCreate skips the splash and starts a
     * round automatically.
     */
    boolean alreadyStarted = false;
    boolean gamePaused = false;

    /**
     * Current tutorial clip, from 1 to 4. It also selects the text from the tutorial string array
     * at index videoNum - 1.
     */
    int videoNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // The same key is read here and in onRestoreInstanceState, and onSaveInstanceState writes
        // it.
        if (savedInstanceState != null) {
            alreadyStarted = savedInstanceState.getBoolean("alreadyStarted");
        }

        highScore = getUtils().getReadPref().getIntValue(Constants.KEY_HIGH_SCORE);
        largeStarsScoreStored = getUtils().getReadPref().getIntValue(Constants.KEY_LARGE_STARS_SCORE);
        smallStarsScoreStored = getUtils().getReadPref().getIntValue(Constants.KEY_SMALL_STARS_SCORE);

        // Created before any round so hitCheck can call playHitSound; the water sound starts as
        // soon as the screen opens.
        sound = new SoundPlayer(MainActivity.this);
        sound.playWaterSound();


        tvScore = findViewById(R.id.tvScore);
        tvLargeStarCount = findViewById(R.id.tvLargeStarCount);
        tvSmallStarCount = findViewById(R.id.tvSmallStarCount);
        tvTutorialText = findViewById(R.id.tvTutorialText);
        tvScoreToShare = findViewById(R.id.tvScoreToShare);
        scoreLabelResult = findViewById(R.id.scoreLabelResult);
        highScoreLabel = findViewById(R.id.highScoreLabel);
        tvLargeStarCountTotal = findViewById(R.id.tvLargeStarCountTotal);
        tvSmallStarCountTotal = findViewById(R.id.tvSmallStarCountTotal);
        btnSkip = findViewById(R.id.btnSkip);

        layoutOptions = findViewById(R.id.layoutOptions);
        layoutCurrentStats = findViewById(R.id.layoutCurrentStats);
        layoutInfo = findViewById(R.id.layoutInfo);
        layoutResults = findViewById(R.id.layoutResult);
        layoutPlayPause = findViewById(R.id.layoutPlayPause);
        layoutVideoTutorial = findViewById(R.id.layoutVideoTutorial);
        layoutSplash = findViewById(R.id.layoutSplash);
        layoutScoreToShare = findViewById(R.id.layoutScoreToShare);

        mainFish = findViewById(R.id.mainFish);
        //Orange colored stars

        orange = findViewById(R.id.orange);
        orange1 = findViewById(R.id.orange1);
        orange2 = findViewById(R.id.orange2);
        orange3 = findViewById(R.id.orange3);

        //Pink colored stars
        pink = findViewById(R.id.pink);
        pink1 = findViewById(R.id.pink1);
        pink2 = findViewById(R.id.pink2);

        //Enemy fish
        black = findViewById(R.id.black);
        black1 = findViewById(R.id.black1);
        black2 = findViewById(R.id.black2);
        black3 = findViewById(R.id.black3);

        imgWaterBack = findViewById(R.id.imgWaterBack);
        imgGrassBack = findViewById(R.id.imgGrassBack);
        frame = findViewById(R.id.frame);

        // initialSetup fills the view lists from the fields bound just above, so it must come
        // after the findViewById calls. setSpeeds must run before any tick, because changePos
        // moves everything by these speeds.
        initialSetup();

        setAllGifs();

        setSpeeds();

        // A recreated activity hides the splash at once and starts a round after 300 ms. It passes
        // layoutOptions only because startGame takes a View it never reads. A first launch shows
        // the splash for 4000 ms and sets alreadyStarted, so the next recreate takes this branch.
        if (alreadyStarted) {
            layoutSplash.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startGame(layoutOptions);
                }
            }, 300);
        } else {
            alreadyStarted = true;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutSplash.setVisibility(View.GONE);
                }
            }, 4000);
        }

        getUtils().checkAppVersion();

        // Loading begins now so an ad may be ready when showGameEnd calls showAfterGameAd.
        setAfterGameAd();
    }

    public void setAllGifs() {
        // Glide loads the two raw resources into drawable targets wrapped around the water
        // background and the player fish, so animated images can play in those views.
        GlideDrawableImageViewTarget imageViewWater = new GlideDrawableImageViewTarget(imgWaterBack);
        Glide.with(MainActivity.this).load(R.raw.water_new).into(imageViewWater);
        GlideDrawableImageViewTarget imageViewFish = new GlideDrawableImageViewTarget(mainFish);
        Glide.with(MainActivity.this).load(R.raw.fish).into(imageViewFish);
    }

    public void initialSetup() {

        // The options panel appears only on a first launch; a recreated activity goes straight
        // into a round.
        layoutOptions.setVisibility(alreadyStarted ? View.GONE : View.VISIBLE);
        layoutInfo.setVisibility(View.GONE);
        layoutResults.setVisibility(View.GONE);
        layoutPlayPause.setVisibility(View.GONE);
        layoutVideoTutorial.setVisibility(View.GONE);

        listLargeStars = new ArrayList<>();
        listSmallStars = new ArrayList<>();
        listFishes = new ArrayList<>();

        listLargeStars.add(orange);
        listLargeStars.add(orange1);
        listLargeStars.add(orange2);
        listLargeStars.add(orange3);

        listSmallStars.add(pink);
        listSmallStars.add(pink1);
        listSmallStars.add(pink2);

        listFishes.add(black);
        listFishes.add(black1);
        listFishes.add(black2);
        listFishes.add(black3);

        positionsLargeStar = new ArrayList<>();
        positionsSmallStar = new ArrayList<>();
        positionsFish = new ArrayList<>();

        // One fresh Position per view. The counts 4, 3 and 4 must match the view lists, because
        // the loops below index the positions by the size of the view list.
        positionsLargeStar.add(new Position());
        positionsLargeStar.add(new Position());
        positionsLargeStar.add(new Position());
        positionsLargeStar.add(new Position());

        positionsSmallStar.add(new Position());
        positionsSmallStar.add(new Position());
        positionsSmallStar.add(new Position());

        positionsFish.add(new Position());
        positionsFish.add(new Position());
        positionsFish.add(new Position());
        positionsFish.add(new Position());

        // place all stars and fish at their start positions
        for (int i = 0; i < listLargeStars.size(); i++) {
            listLargeStars.get(i).setX(positionsLargeStar.get(i).getX());
            listLargeStars.get(i).setY(positionsLargeStar.get(i).getY());
        }

        for (int i = 0; i < listSmallStars.size(); i++) {
            listSmallStars.get(i).setX(positionsSmallStar.get(i).getX());
            listSmallStars.get(i).setY(positionsSmallStar.get(i).getY());
        }

        for (int i = 0; i < listFishes.size(); i++) {
            listFishes.get(i).setX(positionsFish.get(i).getX());
            listFishes.get(i).setY(positionsFish.get(i).getY());
        }
        // Before a round, the score label shows the best score and the star counters show lifetime
        // totals; startGame swaps in the round's values.
        tvScore.setText("Best : " + highScore);
        tvLargeStarCount.setText("" + largeStarsScoreStored);
        tvSmallStarCount.setText("" + smallStarsScoreStored);
    }

    public void setSpeeds() {

        WindowManager wm = getWindowManager();
        Display disp = wm.getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);

        // set speeds and screen size to put stars and fish
        screenWidth = size.x;
        screenHeight = size.y;
        // Each division is done in int before Math.round sees it, so the fraction is already gone.
        // A 1920 px tall screen gives 1920 / 150 = 12, so mainFishSpeed is 12.0. A 1080 px wide
        // one gives largeStarsSpeed 1080 / 200 = 5 and fishSpeed 1080 / 100 = 10.
        mainFishSpeed = Math.round(screenHeight / 150);
        largeStarsSpeed = Math.round(screenWidth / 200);
        smallStarsSpeed = Math.round(screenWidth / 180);
        fishSpeed = Math.round(screenWidth / 100);
    }

    @Override
    protected final void onRestoreInstanceState(Bundle inState) {
        alreadyStarted = inState.getBoolean("alreadyStarted", false);
    }

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("alreadyStarted", alreadyStarted);
    }

    /**
     * Adds the same amount to all four speeds, so each star collected speeds up the player fish as
     * well as everything that scrolls. Large stars add 0.1 and small stars 0.3; from a
     * largeStarsSpeed of 5.0, ten large stars bring it to 6.0.
     */
    public void increaseSpeed(float value) {
        mainFishSpeed = mainFishSpeed + value;
        largeStarsSpeed = largeStarsSpeed + value;
        smallStarsSpeed = smallStarsSpeed + value;
        fishSpeed = fishSpeed + value;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (start_flg == true) {
            //screen touch event
            if (me.getAction() == MotionEvent.ACTION_DOWN) {
                action_flg = true;

            } else if (me.getAction() == MotionEvent.ACTION_UP) {
                action_flg = false;
            }
        }
        return true;
    }


    /**
     * Does nothing while a round is already running. It reads the frame height and the fish's
     * current y and size at this moment, and these values then drive clamping and collision for
     * the whole round.
     */
    public void startGame(View view) {

        if (start_flg == false) {
            tvScore.setText("Score : " + score);
            tvLargeStarCount.setText("" + largeStarsScore);
            tvSmallStarCount.setText("" + smallStarsScore);
            start_flg = true;

            layoutOptions.setVisibility(View.GONE);
            layoutResults.setVisibility(View.GONE);
            layoutCurrentStats.setVisibility(View.VISIBLE);
            frame.setVisibility(View.VISIBLE);

            frameHeight = frame.getHeight();

            mainFishY = (int) mainFish.getY();

            // The extra 30 px widens the horizontal hit zone. hitCheck counts any object whose
            // center x lies anywhere from 0 to this width.
            mainFishWidth = mainFish.getWidth() + 30;
            mainFishHeight = mainFish.getHeight();

            scheduleTimer();
        }
    }

    /**
     * The TimerTask runs on the Timer's own thread, first at once and then every 20 ms. It only
     * posts changePos to handler, so all view work happens on the main thread. A new Timer is
     * built on each call, and every place that cancels it also sets the field to null.
     */
    public void scheduleTimer() {
        if (start_flg == true) {

            timer = new Timer();
            timer.schedule(new TimerTask() {
                                                     @Override
                                                     public void run() {
                                                         handler.post(new Runnable() {
                                                             @Override
                                                             public void run() {
                                                                 changePos();
                                                             }
                                                         });
                                                     }
                                                 },
                    0, 20);

        }
    }


    /**
     * recreate rebuilds the activity with zeroed round scores, and alreadyStarted from the saved
     * bundle makes onCreate start the next round on its own.
     */
    public void restart(View view) {
        recreate();
    }

    /**
     * On each tick, collisions are first tested against the previous tick's positions. Then large
     * stars, enemy fish and small stars move left, and finally the player fish moves up or down.
     */
    public void changePos() {

        hitCheck();

        int newX;

        for (int i = 0; i < listLargeStars.size(); i++) {
            int x = positionsLargeStar.get(i).getX();
            // The compound assignment casts the double result back to int, dropping the fraction.
            // With x at 100 and a speed of 5.3, the result 94.7 is stored as 94. So for a positive
            // x, any fractional speed moves the object by the next whole pixel, 6 here.
            x -= largeStarsSpeed;
            positionsLargeStar.get(i).setX(x);

            // Staggers where the large stars return. With d as the _20sdp size in pixels, stars 0
            // to 3 reappear at screenWidth plus d, 4d, 8d and 12d, so they do not arrive together.
            newX = 0;
            if (i == 0)
                newX = getResources().getDimensionPixelOffset(R.dimen._20sdp);
            else if (i == 1)
                newX = getResources().getDimensionPixelOffset(R.dimen._20sdp) * 4;
            else if (i == 2)
                newX = getResources().getDimensionPixelOffset(R.dimen._20sdp) * 8;
            else if (i == 3)
                newX = getResources().getDimensionPixelOffset(R.dimen._20sdp) * 12;

            // Tests the x just stored. A star that hitCheck set to -10 is still negative after the
            // move, so it respawns on this same tick.
            if (x < 0) {
                // move star to right side
                // move up or down randomly
                positionsLargeStar.get(i).setX(screenWidth + newX);
                // Math.random is in [0, 1), so after floor the new top edge runs from 0 to just
                // under frameHeight minus the star's height, keeping the star inside the frame
                // vertically.
                positionsLargeStar.get(i).setY((int) Math.floor(Math.random() * (frameHeight - listLargeStars.get(i).getHeight())));
            }

            listLargeStars.get(i).setX(positionsLargeStar.get(i).getX());
            listLargeStars.get(i).setY(positionsLargeStar.get(i).getY());
        }


        for (int i = 0; i < listFishes.size(); i++) {
            int x = positionsFish.get(i).getX();
            x -= fishSpeed;
            positionsFish.get(i).setX(x);

            // Enemy fish respawn offsets are d, 3d, 6d and 9d, with d as the _5sdp size in pixels.
            newX = 0;
            if (i == 0)
                newX = getResources().getDimensionPixelOffset(R.dimen._5sdp);
            else if (i == 1)
                newX = getResources().getDimensionPixelOffset(R.dimen._5sdp) * 3;
            else if (i == 2)
                newX = getResources().getDimensionPixelOffset(R.dimen._5sdp) * 6;
            else if (i == 3)
                newX = getResources().getDimensionPixelOffset(R.dimen._5sdp) * 9;

            if (x < 0) {
                // move fish to right side
                // move up or down randomly
                positionsFish.get(i).setX(screenWidth + newX);
                positionsFish.get(i).setY((int) Math.floor(Math.random() * (frameHeight - listFishes.get(i).getHeight())));

            }
            listFishes.get(i).setX(positionsFish.get(i).getX());
            listFishes.get(i).setY(positionsFish.get(i).getY());
        }

        for (int i = 0; i < listSmallStars.size(); i++) {
            int x = positionsSmallStar.get(i).getX();
            x -= smallStarsSpeed;
            positionsSmallStar.get(i).setX(x);

            // With D as the _600sdp size, the small stars respawn 8D, 16D and 32D beyond the right
            // edge. That is far beyond the large stars' offsets, so small stars take much longer
            // to return.
            newX = 0;
            if (i == 0)
                newX = getResources().getDimensionPixelOffset(R.dimen._600sdp) * 8;
            else if (i == 1)
                newX = getResources().getDimensionPixelOffset(R.dimen._600sdp) * 8 * 2;
            else if (i == 2)
                newX = getResources().getDimensionPixelOffset(R.dimen._600sdp) * 8 * 4;

            if (x < 0) {
                // move star to right side
                // move up or down randomly
                positionsSmallStar.get(i).setX(screenWidth + newX);
                positionsSmallStar.get(i).setY((int) Math.floor(Math.random() * (frameHeight - listSmallStars.get(i).getHeight())));

            }
            listSmallStars.get(i).setX(positionsSmallStar.get(i).getX());
            listSmallStars.get(i).setY(positionsSmallStar.get(i).getY());
        }

        if (action_flg == true) {
            // touching
            mainFishY -= mainFishSpeed;
        } else {
            // releasing
            mainFishY += mainFishSpeed;
        }

        if (mainFishY < 0)
            mainFishY = 0;  // do not go out of screen to up
        if (mainFishY > frameHeight - mainFishHeight)
            mainFishY = frameHeight - mainFishHeight; // do not go out of screen to down

        // Only the player fish's y is ever set. hitCheck therefore tests against a fixed x band
        // starting at 0 rather than reading the fish's x.
        mainFish.setY(mainFishY);

        // Refreshed on every tick so that score changes made by hitCheck on this tick show at
        // once.
        tvScore.setText("Score : " + score);
        tvLargeStarCount.setText("" + largeStarsScore);
        tvSmallStarCount.setText("" + smallStarsScore);

    }

    /**
     * An object counts as hit when its center point falls in the player box: x from 0 to
     * mainFishWidth and y from mainFishY to mainFishY + mainFishHeight. Only VISIBLE objects
     * count, so objects hidden by the thresholds below keep scrolling but cannot be hit.
     */
    public void hitCheck() {
        int centerX;
        int centerY;

        // large stars
        for (int j = 0; j < listLargeStars.size(); j++) {

            centerX = positionsLargeStar.get(j).getX() + (listLargeStars.get(j).getWidth() / 2);
            centerY = positionsLargeStar.get(j).getY() + (listLargeStars.get(j).getHeight() / 2);

            // if any star touches main fish
            if (0 <= centerX && centerX <= mainFishWidth &&
                    mainFishY <= centerY && centerY <= mainFishY + mainFishHeight &&
                    listLargeStars.get(j).getVisibility() == View.VISIBLE) {

                // A large star is worth 10 points and raises every speed by 0.1.
                score += 10;
                largeStarsScore++;

                // move star to left side
                positionsLargeStar.get(j).setX(-10);

                sound.playHitSound();
                increaseSpeed(0.1f);

            }
        }

        // small stars
        for (int j = 0; j < listSmallStars.size(); j++) {

            centerX = positionsSmallStar.get(j).getX() + (listSmallStars.get(j).getWidth() / 2);
            centerY = positionsSmallStar.get(j).getY() + (listSmallStars.get(j).getHeight() / 2);

            // if any star touches main fish
            if (0 <= centerX && centerX <= mainFishWidth &&
                    mainFishY <= centerY && centerY <= mainFishY + mainFishHeight &&
                    listSmallStars.get(j).getVisibility() == View.VISIBLE) {

                // A small star is worth 30 points and raises every speed by 0.3.
                score += 30;
                smallStarsScore++;

                // move star to left side
                positionsSmallStar.get(j).setX(-10);

                sound.playHitSound();
                increaseSpeed(0.3f);

            }
        }

        // fishes
        for (int j = 0; j < listFishes.size(); j++) {

            centerX = positionsFish.get(j).getX() + (listFishes.get(j).getWidth() / 2);
            centerY = positionsFish.get(j).getY() + (listFishes.get(j).getHeight() / 2);

            // if any enemy fish touches main fish while the game runs, so that the game ends once
            if (start_flg && 0 <= centerX && centerX <= mainFishWidth &&
                    mainFishY <= centerY && centerY <= mainFishY + mainFishHeight &&
                    listFishes.get(j).getVisibility() == View.VISIBLE) {

                // Cancelling stops further ticks. Clearing the field lets later cancel paths skip
                // a Timer that is already gone.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                showGameEnd();

            }
        }

        // Difficulty thresholds, applied on every tick after scoring. Above 300 points the third
        // large star is hidden, and above 800 the fourth. The third enemy fish becomes hittable
        // from 700 and the fourth from 1200. At a score of 750, large stars 0, 1 and 3 and enemy
        // fish 0, 1 and 2 can be hit.
        if (score > 300)
            listLargeStars.get(2).setVisibility(View.GONE);
        else
            listLargeStars.get(2).setVisibility(View.VISIBLE);

        if (score > 800)
            listLargeStars.get(3).setVisibility(View.GONE);
        else
            listLargeStars.get(3).setVisibility(View.VISIBLE);

        if (score < 700) {
            listFishes.get(2).setVisibility(View.INVISIBLE);
        } else
            listFishes.get(2).setVisibility(View.VISIBLE);

        if (score < 1200)
            listFishes.get(3).setVisibility(View.INVISIBLE);
        else
            listFishes.get(3).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the ad if one is loaded and vibrates for 500 ms. It clears start_flg so touches and
     * further enemy hits are ignored, then swaps the game frame for the results panel. The round's
     * star counts are added to the lifetime totals and saved. The best score is saved only when
     * beaten, while the field highScore is left unchanged, so a recreate reads the new value back
     * from preferences.
     */
    public void showGameEnd() {

        showAfterGameAd();

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(500);

        start_flg = false;
        layoutResults.setVisibility(View.VISIBLE);
        frame.setVisibility(View.GONE);

        // set score for results view
        scoreLabelResult.setText("" + score);

        //set score for result view to share
        tvScoreToShare.setText("" + score);

        largeStarsScoreStored += largeStarsScore;
        smallStarsScoreStored += smallStarsScore;

        // save data
        getUtils().getSavedPref().saveInt(Constants.KEY_LARGE_STARS_SCORE, largeStarsScoreStored);
        getUtils().getSavedPref().saveInt(Constants.KEY_SMALL_STARS_SCORE, smallStarsScoreStored);

        tvLargeStarCountTotal.setText("" + largeStarsScoreStored);
        tvSmallStarCountTotal.setText("" + smallStarsScoreStored);


        if (score > highScore) {
            highScoreLabel.setText("Best : " + score);
            getUtils().getSavedPref().saveInt(Constants.KEY_HIGH_SCORE, score);
        } else {
            highScoreLabel.setText("Best : " + highScore);
        }
    }

    /**
     * Shared click handler. The info button opens the info panel in place of options and stats;
     * any other view that calls it closes the panel and brings both back.
     */
    public void showHideInfo(View view) {

        if (view.getId() == R.id.btnInfo) {
            layoutInfo.setVisibility(View.VISIBLE);
            layoutOptions.setVisibility(View.GONE);
            layoutCurrentStats.setVisibility(View.GONE);
        } else {
            layoutInfo.setVisibility(View.GONE);
            layoutOptions.setVisibility(View.VISIBLE);
            layoutCurrentStats.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Pausing needs a running round: it cancels the timer and shows the overlay. Every other call
     * resumes. It clears gamePaused, hides the overlay and calls scheduleTimer, which builds a
     * Timer only while start_flg is set.
     */
    public void playPauseGame(View view) {
        if (!gamePaused && start_flg) {
            gamePaused = true;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            layoutPlayPause.setVisibility(View.VISIBLE);
        } else {
            gamePaused = false;
            layoutPlayPause.setVisibility(View.GONE);
            scheduleTimer();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forcing gamePaused to false makes the next call pause whenever a round is running. With
        // no round running, the call takes the resume branch, which only hides the overlay.
        gamePaused = false;
        playPauseGame(layoutPlayPause);
    }

    @Override
    public void onBackPressed() {
        // The exit prompt appears only when neither the splash nor the tutorial is showing.
        // Otherwise back is consumed with no effect, since super is not called.
        if (layoutSplash.getVisibility() != View.VISIBLE &&
                layoutVideoTutorial.getVisibility() != View.VISIBLE)
            getUtils().showExitApp(MainActivity.this);

    }

    /**
     * Builds a new interstitial on each call. It loads one only while the ADS_REMOVED preference
     * is false; otherwise the ad never loads and showAfterGameAd skips it.
     */
    public void setAfterGameAd() {
        mAfterGameAd = new InterstitialAd(MainActivity.this);
        mAfterGameAd.setAdUnitId(getString(R.string.ad_unit_id_full_screen));

        if (!getReadPref().getBooleanValue(Constants.ADS_REMOVED)) {

            // Start loading the ad now so that it can be shown post ad game.
            mAfterGameAd.loadAd(getUtils().getAdRequest());
        }

        // load a new ad once the current one is closed
        mAfterGameAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A closed ad is replaced by a fresh instance and a new load, so the next round
                // end can show another.
                setAfterGameAd();
            }
        });

    }

    public void showAfterGameAd() {
        // An ad that is missing or not yet loaded is skipped without waiting.
        if (mAfterGameAd != null && mAfterGameAd.isLoaded()) {
            mAfterGameAd.show();
        }
    }

    VideoView videoView;

    /**
     * Shows clip videoNum and its caption. The method is called again from the completion listener
     * and from stopTutorial, so both listeners are set again on the same VideoView each time. Each
     * number maps to a fixed raw video resource.
     */
    public void startVideoTutorial(View view) {
        videoView = findViewById(R.id.videoPreview);

        layoutVideoTutorial.setVisibility(View.VISIBLE);
        tvTutorialText.setText(getResources().getStringArray(R.array.tutorial)[videoNum - 1]);
        // Clips 1 to 3 show the skip icon; clip 4 shows the play icon, because pressing it there
        // ends the tutorial.
        btnSkip.setImageResource(videoNum != 4 ? R.drawable.ic_skip : R.drawable.ic_play);

        if (videoNum == 1) {
            Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.what_the_fish_help_1_120);
            videoView.setVideoURI(video);

        } else if (videoNum == 2) {
            Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.what_the_fish_help_4_120);
            videoView.setVideoURI(video);

        } else if (videoNum == 3) {
            Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.what_the_fish_help_5_120);
            videoView.setVideoURI(video);

        } else if (videoNum == 4) {
            Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.what_the_fish_help_2_120);
            videoView.setVideoURI(video);
        }
        videoView.requestFocus();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // A finished clip starts the next one. After the fourth, videoNum goes back to 1
                // and the tutorial is hidden.
                videoNum++;
                if (videoNum < 5)
                    startVideoTutorial(layoutVideoTutorial);
                else {
                    videoNum = 1;
                    layoutVideoTutorial.setVisibility(View.GONE);
                }
            }
        });

        // Playback begins only after the media is prepared, and this happens again for each clip
        // set.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });
    }

    /**
     * Skip button that advances one clip, the same way completion does. From clip 4, videoNum
     * reaches 5, so playback stops, the tutorial hides and the next viewing starts again at clip
     * 1.
     */
    public void stopTutorial(View view) {
        videoNum++;
        if (videoNum < 5)
            startVideoTutorial(layoutVideoTutorial);
        else {
            videoNum = 1;
            videoView.stopPlayback();
            layoutVideoTutorial.setVisibility(View.GONE);
        }
    }

    /**
     * Bound in onCreate; this is the view rendered to a bitmap when the score is shared.
     */
    private View layoutScoreToShare;

    public void openAppInStore(View view) {
        getUtils().openAppInStore();
    }

    /**
     * Acts only when the storage permission check passes. If the score view can be captured, it
     * shares that image with a store link in the text; a null bitmap or any exception falls back
     * to a text-only share that includes the numeric score.
     */
    public void shareScore(View view) {
        if (PermissionUtility.checkStoragePermission(getContext())) {

            try {
                Bitmap b = getUtils().getBitmapFromView(layoutScoreToShare);

                if (b != null) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    // Lets the receiving app read the image URI built from the bitmap.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, getImageUri(getContext(), b));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_score_text_image,
                            "http://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_score)));
                } else {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_score_text,
                            String.valueOf(score), "http://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_score)));
                }
            } catch (Exception e) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_score_text,
                        String.valueOf(score), "http://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_score)));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PermissionUtility.REQUEST_WRITE_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // shareScore never reads its View argument, so null is a valid argument when
                    // retrying after the permission is granted.
                    shareScore(null);
                } else {
                    // When permission is denied, the score is still shared, but as plain text
                    // without the image.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_score_text,
                            String.valueOf(score), "http://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_score)));
                }
                return;
        }
    }

}
