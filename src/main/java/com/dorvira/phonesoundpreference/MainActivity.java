package com.dorvira.phonesoundpreference;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorvira.phonesoundpreference.services.MyService;
import com.dorvira.phonesoundpreference.services.ScreenOnService;

/**
 * Launcher: starts the two services that schedule the mute and unmute alarms.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The test expects this start order: MyService first, then ScreenOnService.
        startService(new Intent(this, MyService.class));
        startService(new Intent(this, ScreenOnService.class));
    }
}
