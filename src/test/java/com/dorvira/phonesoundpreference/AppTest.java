/*
 * Robolectric tests that launch MainActivity, create every service it started, then find each
 * repeating alarm by its receiver class and fire it with the screen set on or off. VolumeShadow
 * captures the volume adjustments that result, and the "screen_on" and "screen_off" preference
 * flags are checked between ticks. Each test must call launch first, because launch resets the
 * shared call list and creates the services whose alarms the other helpers look up.
 */
package com.dorvira.phonesoundpreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;

import com.dorvira.phonesoundpreference.services.MyBrodcastReceiver;
import com.dorvira.phonesoundpreference.services.MyService;
import com.dorvira.phonesoundpreference.services.ScreenOnBrodcast;
import com.dorvira.phonesoundpreference.services.ScreenOnService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * The Config shadow applies to every test here, so each AudioManager.adjustVolume call lands in
 * VolumeShadow.calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.VolumeShadow.class)
public class AppTest {

    /** Records each direction passed to adjustVolume, which Robolectric's AudioManager drops. */
    @Implements(AudioManager.class)
    public static class VolumeShadow extends ShadowAudioManager {
        /**
         * Static, so it outlives a single test; launch clears it so a test sees only its own
         * adjustments.
         */
        static final List<Integer> calls = new ArrayList<>();

        @Implementation
        protected void adjustVolume(int direction, int flags) {
            // Only the direction is kept and flags are ignored, so tests compare sequences of
            // ADJUST_ constants.
            calls.add(direction);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** Launches MainActivity and creates each service it started, as Android would; returns their names. */
    @SuppressWarnings("unchecked")
    private List<String> launch() throws Exception {
        // Cleared before the activity starts, so calls from an earlier test cannot leak into this
        // one's assertions.
        VolumeShadow.calls.clear();
        Robolectric.buildActivity(MainActivity.class).setup();
        List<String> started = new ArrayList<>();
        // Drains Robolectric's queue of started-service intents in start order, stopping when it
        // returns null; the first test relies on that order.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
            // Robolectric only records startService, so the service is built and created here to
            // run its onCreate, which yields the alarms the tests inspect.
            Robolectric.buildService((Class<Service>) Class.forName(i.getComponent().getClassName()), i).create();
        }
        return started;
    }

    private ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Matches on the class named in the pending intent's saved intent and returns the
            // first such alarm.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        // Throwing AssertionError fails the test outright when a service scheduled no alarm for
        // that receiver.
        throw new AssertionError("no alarm for " + receiver.getName());
    }

    /** Fires the alarm's broadcast with the screen on or off, as the alarm manager would. */
    private void tick(ScheduledAlarm alarm, boolean screenOn) throws Exception {
        // Set before sending, so the receiver sees this screen state when it runs.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(screenOn);
        alarm.operation.send();
        // The broadcast is delivered through the main looper; idling it runs the receiver before
        // tick returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchStartsBothServicesAndSchedulesTheirAlarms() throws Exception {
        assertEquals(Arrays.asList(MyService.class.getName(), ScreenOnService.class.getName()), launch());
        assertEquals(2, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        ScheduledAlarm unmute = alarmFor(MyBrodcastReceiver.class);
        assertEquals(AlarmManager.RTC_WAKEUP, unmute.type);
        assertEquals(2000, unmute.interval);
        ScheduledAlarm mute = alarmFor(ScreenOnBrodcast.class);
        assertEquals(AlarmManager.RTC_WAKEUP, mute.type);
        assertEquals(20000, mute.interval);
    }

    @Test
    public void minsPreferenceSetsTheUnmuteInterval() throws Exception {
        // With "5,10" stored, the unmute alarm repeats every 5000 ms instead of the default 2000,
        // so the value before the comma is expected scaled by 1000.
        app.getSharedPreferences("mins", Context.MODE_PRIVATE).edit().putString("mins", "5,10").commit();
        launch();
        assertEquals(5000, alarmFor(MyBrodcastReceiver.class).interval);
    }

    @Test
    public void screenOnMutesOnceAfterTheScreenWasOff() throws Exception {
        launch();
        ScheduledAlarm alarm = alarmFor(ScreenOnBrodcast.class);
        SharedPreferences flag = app.getSharedPreferences("screen_on", Context.MODE_PRIVATE);
        // Screen on with the flag unset changes nothing, screen off arms the flag, the next
        // screen-on mutes once and clears it, and a further screen-on adds no call.
        tick(alarm, true);
        assertEquals(Collections.emptyList(), VolumeShadow.calls);
        assertFalse(flag.getBoolean("screen_on", false));
        tick(alarm, false);
        assertTrue(flag.getBoolean("screen_on", false));
        tick(alarm, true);
        assertEquals(Arrays.asList(AudioManager.ADJUST_MUTE), VolumeShadow.calls);
        assertFalse(flag.getBoolean("screen_on", false));
        tick(alarm, true);
        assertEquals(Arrays.asList(AudioManager.ADJUST_MUTE), VolumeShadow.calls);
    }

    @Test
    public void screenOffUnmutesAndRaisesOnceAfterTheScreenWasOn() throws Exception {
        launch();
        ScheduledAlarm alarm = alarmFor(MyBrodcastReceiver.class);
        SharedPreferences flag = app.getSharedPreferences("screen_off", Context.MODE_PRIVATE);
        // Screen off with no flag does nothing and screen on arms it; the following screen-off
        // unmutes and then raises.
        tick(alarm, false);
        assertEquals(Collections.emptyList(), VolumeShadow.calls);
        tick(alarm, true);
        assertTrue(flag.getBoolean("screen_off", false));
        assertEquals(Collections.emptyList(), VolumeShadow.calls);
        tick(alarm, false);
        // The raise runs off the main thread, so the tick returns while the flag is still armed.
        assertTrue(flag.getBoolean("screen_off", false));
        // Polls every 100 ms for up to 400 tries (40 seconds) until the background raise clears
        // the flag.
        for (int i = 0; i < 400 && flag.getBoolean("screen_off", false); i++) {
            Thread.sleep(100);
        }
        List<Integer> raised = new ArrayList<>(Arrays.asList(AudioManager.ADJUST_UNMUTE));
        // Expected result: one ADJUST_UNMUTE followed by ten ADJUST_RAISE calls.
        raised.addAll(Collections.nCopies(10, AudioManager.ADJUST_RAISE));
        assertEquals(raised, VolumeShadow.calls);
        assertFalse(flag.getBoolean("screen_off", false));
        // With the flag cleared, another screen-off tick must add no further adjustments.
        tick(alarm, false);
        assertEquals(raised, VolumeShadow.calls);
    }
}
