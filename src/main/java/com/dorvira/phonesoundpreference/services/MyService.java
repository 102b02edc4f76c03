/*
 * Schedules the fade-in receiver on a repeating wall-clock alarm that wakes the device. The period
 * comes from the comma-separated "mins" preference. Scheduling happens once, in onCreate; the
 * start and destroy callbacks do nothing and binding is refused.
 */
package com.dorvira.phonesoundpreference.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.Calendar;

public class MyService extends Service {

    public MyService(){

    }

    @Override
    public void onCreate(){
                SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("mins", Context.MODE_PRIVATE);
                String intervals = sharedPreferences.getString("mins", "2,10");

                Intent myIntent = new Intent(this, MyBrodcastReceiver.class);
                        // Flags 0 reuses any matching pending intent, so creating the service
                        // again replaces the alarm instead of adding a second one.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 234324243, myIntent, 0);

                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                Calendar calendar = Calendar.getInstance();

            // The first alarm is due now. The default "2,10" gives 2 × 1000 = 2000 ms, and a
            // non-numeric first entry makes parseInt throw.
            calendar.setTimeInMillis(System.currentTimeMillis());

            // Interval is the first stored value, in seconds
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), (Integer.parseInt(intervals.split(",")[0]) * 1000), pendingIntent);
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
