package com.solbenix.cpuindicatos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

//The app's start: Robolectric plays the phone, this class plays its launcher and system. Not a test:
//it prints what the app shows. Run it with: mvn test -Dtest=Launcher
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    //Stands in for the phone's battery (temperature in tenths of a degree C) and memory (in MB)
    static void phone(int level, int scale, int temperature, long totalMb, long availMb) {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast is sticky, so a receiver registered later for this action still gets the
        // last reading, as with the phone's own battery broadcast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // MB become bytes at 1048576 per MB. 4096 MB is 4294967296 bytes, which is past int range,
        // so the sum is kept in long.
        memory.totalMem = totalMb * 1048576L;
        memory.availMem = availMb * 1048576L;
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        //Fixed values that stand in for the phone: overlay permission, battery reading, memory info
        ShadowSettings.setCanDrawOverlays(true);
        // This gives a battery of 76 of 100 and a temperature of 312 tenths of a degree, with 2560
        // of 4096 MB in use.
        phone(76, 100, 312, 4096, 1536);

        //The launcher opens the manifest's MAIN/LAUNCHER activity
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest by name, so the cast cannot be checked.
        Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // Opening the activity shows the info dialog, and its OK button is pressed so the main
        // screen can be read.
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Dialog: " + shadowOf(info).getTitle() + ": " + shadowOf(info).getMessage());
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        for (int id : new int[] {R.id.checkBox, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4}) {
            CheckBox box = activity.findViewById(id);
            System.out.println("[" + (box.isChecked() ? "x" : " ") + "] " + box.getText());
        }
        Switch service = activity.findViewById(R.id.switch1);
        System.out.println("Service switch: " + (service.isChecked() ? "on" : "off"));

        //The user turns the service on; the system creates it and hands it every start intent
        service.performClick();
        System.out.println("Service switch: " + (service.isChecked() ? "on" : "off"));
        Intent start = shadowOf(app).getNextStartedService();
        // The service is built once from the first start intent, and later intents go only to
        // onStartCommand.
        IndicatorService indicators = Robolectric.buildService(IndicatorService.class, start).create().get();
        for (int refresh = 1; refresh <= 3; refresh++) {
            // The loop counter serves as the start id.
            indicators.onStartCommand(start, 0, refresh);
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder shown = new StringBuilder("Refresh " + refresh + ":");
            String[] names = {"CPU", "RAM", "Battery", "Temp"};
            for (int i = 0; i < names.length; i++) {
                shown.append(" ").append(names[i]).append(" ").append(((TextView) indicators.layouts[i].getChildAt(0)).getText());
            }
            System.out.println(shown);
            // Each refresh asks for a restart about a second later from another thread. This waits
            // for that intent, with no time limit, and uses it for the next refresh.
            while ((start = shadowOf(app).getNextStartedService()) == null) {
                Thread.sleep(50);
            }
        }
    }
}
