/*
 * Drives the indicator service through Robolectric the way the app starts it. Each test turns the
 * stored service flag on, fires the boot broadcast, builds the service from the intent the
 * receiver asked for, and runs one start command before checking the four overlay indicators.
 * Battery and memory readings come from fixed values set before every test, so the RAM, battery
 * and temperature texts can be checked exactly. After a start the service asks for another start
 * of itself, which the first test waits for.
 */
package com.solbenix.cpuindicatos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IndicatorServiceTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Battery level 45 of scale 50 gives 90%. A temperature of 367 tenths of a degree shows as
        // 36°C. 350 MB free of 1000 MB leaves 65% of memory in use.
        Launcher.phone(45, 50, 367, 1000, 350);
    }

    //Each start asks for a restart a second later: let those land here, not in the next test
    @After
    public void waitForRestarts() throws InterruptedException {
        Thread.sleep(1500);
    }

    //Starts the service as the app does after a reboot, and hands it its start intent
    private IndicatorService start() {
        prefs.edit().putBoolean("serviceStatus", true).apply();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper lets the boot receiver run, so the service start it asks for is
        // queued before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedService();
        // create() only builds the service; the readings appear after the start command that
        // refresh sends.
        IndicatorService service = Robolectric.buildService(IndicatorService.class, intent).create().get();
        refresh(service, intent);
        return service;
    }

    private void refresh(IndicatorService service, Intent intent) {
        // Idling afterwards runs any work the start command posted to the main thread, so views
        // and window attributes are up to date when checked.
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each indicator layout holds its text as its first child: index 0 is CPU, 1 RAM, 2 battery
     * and 3 temperature, as the assertions below show.
     */
    private String text(IndicatorService service, int i) {
        return ((TextView) service.layouts[i].getChildAt(0)).getText().toString();
    }

    @Test
    public void showsTheFourReadingsInTheirColoursAndRestartsItself() throws InterruptedException {
        // RAM gets its own colour, position and size. No battery colour is stored, so the battery
        // check below expects the service's default.
        prefs.edit().putInt("colorRAM", 0xFF123456).putInt("RAMX", 40).putInt("RAMY", 70).putInt("sizeRAM", 2).apply();
        IndicatorService service = start();

        assertEquals(app.getString(R.string.service_is_running),
                shadowOf(service).getLastForegroundNotification().extras.getString("android.text"));
        // CPU load is read live and varies, so only its range is checked, after stripping the
        // percent sign.
        int cpu = Integer.parseInt(text(service, 0).replace("%", ""));
        assertTrue(cpu >= 0 && cpu <= 100);
        //A refresh runs on the main thread, so it must not hold it up
        long began = System.currentTimeMillis();
        refresh(service, new Intent(app, IndicatorService.class));
        assertTrue(System.currentTimeMillis() - began < 300);
        assertEquals("65%", text(service, 1));
        assertEquals("90%", text(service, 2));
        assertEquals("36\u00b0C", text(service, 3));
        assertEquals(0xFF123456, ((TextView) service.layouts[1].getChildAt(0)).getCurrentTextColor());
        assertEquals(0xFF6455FF, ((TextView) service.layouts[2].getChildAt(0)).getCurrentTextColor());
        // The RAM overlay's window attributes show where and how wide the service placed it.
        WindowManager.LayoutParams ram = service.layouts[1].getViewRootImpl().mWindowAttributes;
        assertEquals(40, ram.x);
        assertEquals(70, ram.y);
        // Width 90 is what the service sets for the stored size 2.
        assertEquals(90, ram.width);
        for (int i = 0; i < 4; i++) {
            assertTrue(service.layouts[i].isAttachedToWindow());
        }

        Intent restart = null;
        // Polls every 50 ms for up to 3 s, because the restart is asked for after a delay, not
        // during the start command.
        for (int waited = 0; restart == null && waited < 3000; waited += 50) {
            Thread.sleep(50);
            restart = shadowOf(app).getNextStartedService();
        }
        assertNotNull(restart);
        assertEquals(IndicatorService.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void hidesSwitchedOffIndicatorsStopsWhenOffAndRemovesOverlaysWhenDestroyed() {
        IndicatorService service = start();
        Intent intent = new Intent(app, IndicatorService.class);

        // Hiding one indicator must remove only its own overlay, so the CPU overlay stays
        // attached.
        prefs.edit().putBoolean("showBattery", false).apply();
        refresh(service, intent);
        assertFalse(service.layouts[2].isAttachedToWindow());
        assertTrue(service.layouts[0].isAttachedToWindow());

        // With the service flag off, the next start command makes the service stop itself.
        prefs.edit().putBoolean("serviceStatus", false).apply();
        refresh(service, intent);
        assertTrue(shadowOf(service).isStoppedBySelf());

        // After destroy all four overlays are detached, including the battery one that was already
        // removed.
        service.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 4; i++) {
            assertFalse(service.layouts[i].isAttachedToWindow());
        }
    }

    @Test
    public void dragMovesTheIndicatorAndStoresItsPosition() {
        IndicatorService service = start();
        long now = SystemClock.uptimeMillis();
        // All three events go to the RAM layout, so its own touch handling makes the move.
        service.layouts[1].dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        service.layouts[1].dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 130, 150, 0));
        service.layouts[1].dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 130, 150, 0));

        //The RAM indicator starts at its default place (65, 0) and is moved by (30, 50)
        WindowManager.LayoutParams ram = service.layouts[1].getViewRootImpl().mWindowAttributes;
        assertEquals(95, ram.x);
        assertEquals(50, ram.y);
        // Dropping stores the new place under RAMX and RAMY. CPUX 0 and BatteryX 130 are stored
        // too, although those indicators were not dragged; otherwise getInt would return -1.
        assertEquals(95, prefs.getInt("RAMX", -1));
        assertEquals(50, prefs.getInt("RAMY", -1));
        assertEquals(0, prefs.getInt("CPUX", -1));
        assertEquals(130, prefs.getInt("BatteryX", -1));
    }
}
