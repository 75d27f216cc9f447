package com.talvatia.solutionist.artistry2.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.talvatia.solutionist.artistry2.R;

/**
 * SoundManager is application-wide singleton class that plays sound resources.
 */
public class SoundManager {
	private static SoundManager mSoundManager = null;
	private static SoundPool mSoundPool	= null;

	private static int mSoundClick;
	private static int mSoundNotify;
	private static int mSoundShutter;
	private static int mSoundButtonPingSoftDouble;

    /**
     * Private constructor.
     */
    private SoundManager() {

	}

	/**
	 * Get instance of SoundManager.
	 *
	 * @param	context		Context
	 * @return	SoundManager instance
	 */
	public static SoundManager getInstance(Context context) {
		// Created on the first call only. Later calls ignore their context, and the sounds stay
		// loaded for the app's lifetime.
		if(mSoundManager == null) {
			mSoundManager = new SoundManager();

			/* Create sound pool. */
			mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);

			/* Load sound resources. */
	    	mSoundClick	= mSoundPool.load(context,
	    						R.raw.click, 1);

	        mSoundNotify = mSoundPool.load(context, 
	        					R.raw.notify, 1);

			mSoundShutter = mSoundPool.load(context,
					R.raw.shutter, 1);

            mSoundButtonPingSoftDouble = mSoundPool.load(context, R.raw.button_ping_soft_double, 1);
		}

		return mSoundManager;
	}

    /**
     * Plays the sound on a separate thread.
     *
     * @param soundCode    Sound ID
     */
    private static void play(final int soundCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mSoundPool.play(soundCode, 1.0f, 1.0f, 0, 0, 1.0f);
            }
        }).start();
    }

	/**
	 * Play short click sound.
	 */
	public static void playClick() {
        play(mSoundClick);
	}

    public static void playShutter() {
        play(mSoundShutter);
    }

    public static void playNotify() {
        play(mSoundNotify);
    }


    public static void playButtonPing() {
        play(mSoundButtonPingSoftDouble);

    }
}
