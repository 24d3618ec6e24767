/*
 * Checks the main screen against stored preferences. It has four check boxes for the CPU, RAM,
 * battery and temperature indicators, an info dialog shown on opening, a settings dialog per
 * indicator, and a switch that starts the indicator service. Values are read back from the default
 * shared preferences, and the dialog under test is the latest one Robolectric recorded. Service
 * starts and permission requests are read from the activity's shadow, not run.
 */
package com.solbenix.cpuindicatos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private MainActivity open() {
        // setup() takes the activity through create, start and resume, so its views and the info
        // dialog exist when a test looks at them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private AlertDialog openSettings(MainActivity activity, int checkBoxId) {
        ((ViewGroup) activity.findViewById(checkBoxId).getParent()).getChildAt(1).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void mainScreenShowsStoredFlagsAndInfoDialog() {
        // Only RAM and temperature are stored off; unset flags show as checked, so the CPU and
        // battery boxes stay ticked.
        prefs.edit().putBoolean("showRAM", false).putBoolean("showTemp", false).apply();
        MainActivity activity = open();

        assertTrue(((CheckBox) activity.findViewById(R.id.checkBox)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBox2)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBox3)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBox4)).isChecked());
        // Without a stored service flag the switch starts off.
        assertFalse(((Switch) activity.findViewById(R.id.switch1)).isChecked());
        assertEquals(activity.getString(R.string.info_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void eachCheckBoxStoresItsOwnFlag() {
        MainActivity activity = open();
        String[] keys = {"showCPU", "showRAM", "showBattery", "showTemp"};
        int[] ids = {R.id.checkBox, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            for (int j = 0; j < keys.length; j++) {
                // After clicking box i, keys up to i read false, and later keys are still unset
                // and read as true. For example, after the second click showCPU and showRAM are
                // false, while showBattery and showTemp are true.
                assertEquals(keys[j], j > i, prefs.getBoolean(keys[j], true));
            }
        }
    }

    @Test
    public void settingsOkStoresSizeShowAndColourCancelStoresNothing() {
        MainActivity activity = open();
        // In the RAM settings, the first seek bar sets the size, switch2 the show flag, and
        // seekBar2 to seekBar4 red, green and blue.
        AlertDialog dialog = openSettings(activity, R.id.checkBox2);
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(4);
        ((Switch) dialog.findViewById(R.id.switch2)).setChecked(false);
        ((SeekBar) dialog.findViewById(R.id.seekBar2)).setProgress(10);
        ((SeekBar) dialog.findViewById(R.id.seekBar3)).setProgress(200);
        ((SeekBar) dialog.findViewById(R.id.seekBar4)).setProgress(255);
        // OK writes the dialog's values; idling lets any work it posted finish before the
        // preferences are read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Progress 4 is stored as size 5, so the stored size is one more than the seek bar value.
        assertEquals(5, prefs.getInt("sizeRAM", 0));
        assertFalse(prefs.getBoolean("showRAM", true));
        // The three bars, 10, 200 and 255, are stored as one packed colour.
        assertEquals(Color.rgb(10, 200, 255), prefs.getInt("colorRAM", 0));
        // Turning show off in the dialog also unticks the RAM box on the main screen.
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBox2)).isChecked());

        dialog = openSettings(activity, R.id.checkBox);
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(7);
        ((Switch) dialog.findViewById(R.id.switch2)).setChecked(false);
        ((SeekBar) dialog.findViewById(R.id.seekBar2)).setProgress(99);
        // Cancel after similar edits to the CPU settings must leave no CPU key at all and the CPU
        // box ticked.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(prefs.contains("sizeCPU") || prefs.contains("showCPU") || prefs.contains("colorCPU"));
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void serviceSwitchStartsAndStopsWithOverlayPermission() {
        // Overlay permission is granted, so the click goes straight to starting the service.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = open();
        Switch theSwitch = (Switch) activity.findViewById(R.id.switch1);

        theSwitch.performClick();
        assertEquals(IndicatorService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(prefs.getBoolean("serviceStatus", false));

        // A second click turns the stored flag off; whether a stop is requested is not checked
        // here.
        theSwitch.performClick();
        assertFalse(prefs.getBoolean("serviceStatus", true));
    }

    @Test
    public void serviceSwitchWithoutPermissionFlipsBackAndAsksForIt() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = open();
        Switch theSwitch = (Switch) activity.findViewById(R.id.switch1);

        theSwitch.performClick();
        // Without overlay permission the switch is turned back off instead of staying on.
        assertFalse(theSwitch.isChecked());
        Intent asked = shadowOf(activity).getNextStartedActivity();
        // The request names this app's package, so the settings screen opens at the app's own
        // entry.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:com.solbenix.cpuindicatos", asked.getDataString());
        // No service start is asked for while permission is missing.
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
