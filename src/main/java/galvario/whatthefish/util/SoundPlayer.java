/*
 * Plays game sounds from a static SoundPool. Each new SoundPlayer releases any earlier pool,
 * builds one allowing 15 streams, and loads the hit and water sounds, whose ids the play methods
 * use.
 */
package galvario.whatthefish.util;

import galvario.whatthefish.R;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public class SoundPlayer {
    /**
     * Static fields, so each new SoundPlayer releases and replaces the pool shared by all instances.
     */
    private static SoundPool soundPool;
    private static int hitSound;
    private static int backgroundMusic;
    private static int overSound;


    final int SOUND_POOL_MAX = 15;
    private AudioAttributes audioAttributes;

    public SoundPlayer(Context context) {
        if (soundPool != null)
            soundPool.release();
        // From Lollipop the builder with game-usage attributes is used; older devices fall back to
        // the constructor on the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(SOUND_POOL_MAX)
                    .build();
        } else {
            soundPool = new SoundPool(SOUND_POOL_MAX, AudioManager.STREAM_MUSIC, 0);
        }

        //Load all the sounds
        hitSound = soundPool.load(context, R.raw.hit, 1);
        // Loading is asynchronous and returns only an id, so playing right after construction may
        // produce no sound until loading ends.
        backgroundMusic = soundPool.load(context, R.raw.water, 1);
    }

    public void playHitSound(){
        // Full volume on both channels, priority 1, no loop, normal rate.
        soundPool.play(hitSound, 1, 1, 1, 0, 1f);

    }

    public void playWaterSound(){
        // A loop value of -1 repeats the water sound until its stream is stopped or the pool is
        // released.
        soundPool.play(backgroundMusic, 1, 1, 1, -1, 1f);

    }

}
