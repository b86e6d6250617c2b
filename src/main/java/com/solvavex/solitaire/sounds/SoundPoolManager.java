/*
 * Plays short game sounds through one SoundPool and keeps a sound-on flag and a user volume in
 * SharedPreferences through the inherited helper. Clips are loaded once when the manager is built
 * and keyed by the SOUND_ name strings. The constructor loads the clips, fetches the AudioManager
 * and primes the cached volume, then sets the on/off flag. Callers play by name. The one-argument
 * path scales the stored user volume by the current music-stream level, while the two-argument
 * path passes the given level straight to SoundPool. Nothing plays when the FT_SOUNDS feature is
 * off or the flag is false.
 */
package com.solvavex.solitaire.sounds;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.helpers.persistence.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

import net.zenvevik.android.utils.Logger;

public class SoundPoolManager extends SharedPreferencesHelper {

    public static final String SOUND_CARDS_PLACE        = "cards_shuffle_mono";
    public static final String SOUND_COUNTDOWN          = "countdown";
    public static final String SOUND_CARD_SHUFFLE       = "cards_shuffle_mono";
    public static final String SOUND_CARD_DRAW          = "cards_shuffle_mono";
    public static final String SOUND_GAME_WIN           = "game_win_mono";
    public static final String SOUND_GAME_LOST          = "game_lost_mono";
    public static final String SOUND_CARD_INVALID_MOVE  = "invalid_move_mono";
    public static final String SOUND_ENEMY_DESTINATION  = "enemy_destination_mono";
    public static final String SOUND_SUCCESS_LOW        = "cards_success_low_mono";

    public static final String PREF_NAME_VOLUME = "volume";
    public static final float  DEFAULT_VOLUME = 0;

    public static final String PREF_NAME_SOUND_ENABLED = "sound_enabled";


    /**
     * Up to four streams play at once on the music stream, and init loads every clip into this
     * pool.
     */
    private final SoundPool soundPool= new SoundPool(4, AudioManager.STREAM_MUSIC, 100);

    AudioManager mAudioManager;

    /**
     * Maps sound name strings to the IDs returned by SoundPool.load; a key put again keeps only
     * the later ID.
     */
    Map<String, Integer> soundMap = new HashMap<String, Integer>();

    /**
     * A negative value marks the volume as not yet read from preferences, and getVolume loads it
     * on first use.
     */
    private float mVolume = -1;
    private boolean mSoundEnabled;

    public SoundPoolManager(Context context) {
        super(context);
        init();
        // isMuteSetting itself writes the stored flag into mSoundEnabled, so this call, which runs
        // after it, sets the final value to the opposite of the stored sound_enabled flag (stored
        // false or absent gives true).
        setSoundEnabled(!isMuteSetting());

        // Routes the hardware volume keys to the music stream that play uses, but only when an
        // Activity is passed in.
        if (context instanceof Activity) {
            ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    private void init() {
        // SoundPool.load returns an ID at once while decoding continues, so a play issued before
        // loading finishes may be silent.
        soundMap.put(SOUND_CARDS_PLACE,       soundPool.load(getContext(), R.raw.cards_shuffle_mono, 1));
        soundMap.put(SOUND_COUNTDOWN,         soundPool.load(getContext(), R.raw.countdown, 1));
        soundMap.put(SOUND_CARD_DRAW,         soundPool.load(getContext(), R.raw.draw_card, 1));
        soundMap.put(SOUND_ENEMY_DESTINATION, soundPool.load(getContext(), R.raw.enemy_destination_mono, 1));
        soundMap.put(SOUND_GAME_LOST,         soundPool.load(getContext(), R.raw.game_lost_mono, 1));
        soundMap.put(SOUND_GAME_WIN,          soundPool.load(getContext(), R.raw.game_win_mono, 1));
        soundMap.put(SOUND_CARD_INVALID_MOVE, soundPool.load(getContext(), R.raw.invalid_move_mono, 1));
        soundMap.put(SOUND_CARDS_PLACE,       soundPool.load(getContext(), R.raw.place_cards, 1));
        soundMap.put(SOUND_SUCCESS_LOW,       soundPool.load(getContext(), R.raw.success_low_mono, 1));

        //Getting the user sound settings
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Called only for its side effect of caching the stored volume in mVolume.
        getVolume();
    }


    public void playSoundById(int soundId) {
        if (mSoundEnabled == true) {
            // Without an AudioManager nothing plays, because the stream level is needed for the
            // scaling below.
            if (mAudioManager != null) {
                float actualVolume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                float maxVolume = (float) mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                float userVolume = getVolume();
                // Example: user volume 0.5 with the music stream at 6 of 15 gives 0.5 * 6 / 15 =
                // 0.2 for both channels, and a muted stream gives 0.
                float volume = userVolume * actualVolume / maxVolume;
                soundPool.play(soundId, volume, volume, 1, 0, 1f);
            }
        }

    }

    private void playSoundById(int soundId, float volume_percent){
        if (mSoundEnabled == true) {
            // volume_percent goes to SoundPool unscaled, as a 0 to 1 level for each channel.
            soundPool.play(soundId, volume_percent, volume_percent, 1, 0, 1f);
        }
    }


    public void playSoundByName(String soundName) {
        if (Config.enabled(FeatureDef.FT_SOUNDS)) {
            // An unknown name makes soundMap.get return null, and unboxing that null throws
            // NullPointerException.
            int soundId = soundMap.get(soundName);
            playSoundById(soundId);
        }
    }

    public void playSoundByName(String soundName, float volume_percent) {
        if (Config.enabled(FeatureDef.FT_SOUNDS)) {
            int soundId = soundMap.get(soundName);
            playSoundById(soundId, volume_percent);
        }
    }

    public void setSoundEnabled(boolean value) {
        mSoundEnabled = value;
    }

    public boolean ismSoundEnabled() {
        return mSoundEnabled;
    }

    public void setMuteSetting(boolean value) {
        mSoundEnabled = value;
        // commit writes synchronously, so the flag is on disk when this returns.
        getSharedPrefs().edit().putBoolean(PREF_NAME_SOUND_ENABLED, value).commit();
    }

    public boolean isMuteSetting() {
        // Reads the stored flag, defaulting to false, and also overwrites the in-memory flag with
        // it.
        mSoundEnabled = getSharedPrefs().getBoolean(PREF_NAME_SOUND_ENABLED, false);
        return mSoundEnabled;
    }

    @Override
    public String getFile() {
        return "sounds";
    }

    @Override
    public boolean isGlobal() {
        return false;
    }


    public float getVolume (){
        if (mVolume < 0) {
            mVolume = getSharedPrefs().getFloat(PREF_NAME_VOLUME, DEFAULT_VOLUME);
        }
        Logger.d(mVolume+"");
        return mVolume;
    }

    public boolean isMinVolume() {
        // Uses an exact float compare, so it is true for the default of 0 or a volume set to
        // exactly 0.
        return getVolume() == 0;
    }

    public void setVolume(float value) {
        mVolume = value;
        // Only the stored copy is clamped; mVolume keeps the raw value for this session, and apply
        // writes in the background.
        getSharedPrefs().edit().putFloat(PREF_NAME_VOLUME, validVolume(value)).apply();
        Logger.d("The seek bar value is set"+validVolume(value));
    }

    public float validVolume(float value) {
        // Clamps into 0..1: 1.5 gives 1, -0.2 gives 0, and 0.7 stays 0.7.
        return  Math.max(0, Math.min(1,value));
    }

}
