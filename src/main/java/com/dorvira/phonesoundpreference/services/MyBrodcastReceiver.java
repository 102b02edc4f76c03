/*
 * Fades sound back in after the screen goes off, driven by a repeating alarm. A lit screen arms a
 * stored "screen_off" flag. The first run that finds the screen dark while the flag is armed
 * unmutes, raises the volume in steps on a background thread, then disarms the flag, so later dark
 * runs return early until the screen is lit again.
 */
package com.dorvira.phonesoundpreference.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.PowerManager;

public class MyBrodcastReceiver extends BroadcastReceiver {

    /**
     * This is only a handle: the flag itself lives in storage and lasts between broadcasts.
     */
    SharedPreferences ScreenOff_UNmute;


    @Override
    public void onReceive(Context context, Intent intent) {
        ScreenOff_UNmute = context.getSharedPreferences("screen_off", Context.MODE_PRIVATE);


        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();

        if (isScreenOn) {
            ScreenOff_UNmute.edit().putBoolean("screen_off", true).apply();
        }

        // The screen is dark and the flag is disarmed, so no fade starts.
        boolean check = ScreenOff_UNmute.getBoolean("screen_off",false);
        if (!check) {
            return;
        }

        isScreenOn = pm.isScreenOn();


        if (isScreenOn) {
            ScreenOff_UNmute.edit().putBoolean("screen_off", true).apply();
        } else {
            AudioManager am2 = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am2.adjustVolume(AudioManager.ADJUST_UNMUTE,AudioManager.FLAG_PLAY_SOUND);
            // Raise the volume step by step, off the main thread; the broadcast stays open until
            // the flag is disarmed, so the next tick waits for it.
            final PendingResult result = goAsync();
            new Thread(() -> {
                for(int i = 0; i < 10; i++){
                    // Ten one-step raises 3 seconds apart take about 30 seconds.
                    am2.adjustVolume(AudioManager.ADJUST_RAISE,AudioManager.FLAG_PLAY_SOUND);
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The flag is disarmed after the last raise, so a lit screen must arm it again
                // before another fade.
                ScreenOff_UNmute.edit().putBoolean("screen_off", false).apply();
                result.finish();
            }).start();
        }

    }
}
