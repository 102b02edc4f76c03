/*
 * Mutes the phone once after each screen off-to-on change seen by a repeating alarm. Each run sees
 * only the current screen state, so the "screen_on" preference flag carries the last dark sighting
 * from one run to the next.
 */
package com.dorvira.phonesoundpreference.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.RequiresApi;

public class ScreenOnBrodcast extends BroadcastReceiver {
    SharedPreferences ScreenON_mute;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceive(Context context, Intent intent) {
        ScreenON_mute = context.getSharedPreferences("screen_on", Context.MODE_PRIVATE);
        boolean stage = ScreenON_mute.getBoolean("screen_on", false);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        // A screen seen off arms the flag; a screen seen on mutes only while the flag is armed.
        if (stage || !isScreenOn) {
            // Example: a dark run arms the flag, the next lit run mutes and disarms, and later lit
            // runs find the flag clear and skip.
            if (isScreenOn) {
                AudioManager am2 = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                am2.adjustVolume(AudioManager.ADJUST_MUTE, AudioManager.FLAG_PLAY_SOUND);
                // Disarming keeps the phone from being muted again on every lit tick.
                ScreenON_mute.edit().putBoolean("screen_on", false).apply();
            } else {
                ScreenON_mute.edit().putBoolean("screen_on", true).apply();
            }
        }

    }
}
