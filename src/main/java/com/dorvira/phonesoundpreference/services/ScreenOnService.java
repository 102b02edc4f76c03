/*
 * Starts the mute receiver on a wake-up alarm that repeats every 20 seconds, set once when the
 * service is created; binding is refused and the other callbacks do nothing.
 */
package com.dorvira.phonesoundpreference.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Calendar;

public class ScreenOnService extends Service {
    public ScreenOnService(){

    }

    @Override
    public void onCreate(){

        int delay = 20000;
        Intent myIntent = new Intent(this, ScreenOnBrodcast.class);
        // The request code matches the fade-in alarm, but the target receiver differs, so the two
        // pending intents and their alarms stay separate.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 234324243, myIntent, 0);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), delay, pendingIntent);
    }

    @Override
    public void onStart(Intent intent, int startid) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
