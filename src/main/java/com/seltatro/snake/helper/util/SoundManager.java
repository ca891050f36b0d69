/*
 * Plays the game's looping background music and three short effects. Preferences read at each call
 * decide whether they play. A lazily built singleton loads the effects into one SoundPool once and
 * keeps their ids in a map by name. The background MediaPlayer is created on first play and can be
 * paused or stopped. Both the end and be-killed effects also stop the music.
 */
package com.seltatro.snake.helper.util;

import android.app.Application;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.seltatro.snake.R;
import com.seltatro.snake.helper.prefs.PreferenceManager;
import com.seltatro.snake.rtv.RTVHelper;

import java.util.HashMap;

/**
 * 游戏音效管理器
 */

public class SoundManager {

    private static final String SOUND_BE_KILLED = "BEKILLED";
    private static final String SOUND_END = "END";
    private static final String SOUND_KILLING = "KILLING";

    /**
     * Set once, by the first getInstance call.
     */
    private static SoundManager instance;

    /**
     * 背景音乐播放者
     * */
    private MediaPlayer bgPlayer;

    /**
     * 声音池
     * */
    private SoundPool soundPool = new SoundPool(1000, AudioManager.STREAM_MUSIC, 10);

    /**
     * 声音名与声音id的映射
     * */
    private HashMap<String, Integer> soundIds = new HashMap<String, Integer>();


    /**
     * The constructor loads the sounds through RTVHelper's application, so the first call must
     * come after that application is available.
     */
    public static SoundManager getInstance() {
        if (instance == null) {
            synchronized (SoundManager.class) {
                if (instance == null) {
                    instance = new SoundManager();
                }
            }
        }
        return instance;
    }

    private SoundManager() {
        Application application = RTVHelper.getApplication();
        // load returns an id at once while decoding continues in the background, so a play issued
        // before loading ends may be silent.
        soundIds.put(SOUND_KILLING, soundPool.load(application, R.raw.killing, 0));
        soundIds.put(SOUND_END, soundPool.load(application, R.raw.end, 0));
        soundIds.put(SOUND_BE_KILLED, soundPool.load(application, R.raw.bekilled, 0));
    }

    /**
     * 播放背景音乐
     * */
    public synchronized void playBgMusic() {
        // "game_bg_voc" defaults to true. When it is false, nothing starts, and music that is
        // already playing is not stopped here.
        Boolean b = PreferenceManager.getInstance().getBoolean("game_bg_voc", true);
        if (b) {
            if (bgPlayer != null) {
                // An existing player, for example one that was paused, resumes from where it
                // stopped.
                bgPlayer.start();
            } else {
                // MediaPlayer.create returns null on failure. Nothing plays then, and the next
                // call tries to create the player again.
                bgPlayer = MediaPlayer.create(RTVHelper.getApplication(), R.raw.bg);
                if (bgPlayer != null) {
                    bgPlayer.setLooping(true);
                    bgPlayer.start();
                }
            }
        }
    }

    /**
     * 暂停背景音乐播放
     * */
    public synchronized void pauseBgMusic() {
        if (bgPlayer != null) {
            bgPlayer.pause();
        }
    }

    /**
     * 停止背景音乐播放
     * */
    public synchronized void stopBgMusic() {
        try{
            if (bgPlayer != null) {
                bgPlayer.stop();
                bgPlayer.release();
            }
            // The released player is dropped, so the next play builds a new one.
            bgPlayer = null;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void playKillingSound() {
        // "game_voc" defaults to true. The effect plays at full volume on both channels, priority
        // 1, no loop, normal rate. Unlike the two end effects, this one leaves the music running.
        Boolean b = PreferenceManager.getInstance().getBoolean("game_voc", true);
        if (b) {
            soundPool.play(soundIds.get(SOUND_KILLING), 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }

    public void playEndSound() {
        Boolean b = PreferenceManager.getInstance().getBoolean("game_voc", true);
        if (b) {
            soundPool.play(soundIds.get(SOUND_END), 1.0f, 1.0f, 1, 0, 1.0f);
        }
        // The music stops even when effects are switched off.
        stopBgMusic();
    }

    public void playBeKilledSound() {
        Boolean b = PreferenceManager.getInstance().getBoolean("game_voc", true);
        if (b) {
            soundPool.play(soundIds.get(SOUND_BE_KILLED), 1.0f, 1.0f, 1, 0, 1.0f);
        }
        stopBgMusic();
    }
}
