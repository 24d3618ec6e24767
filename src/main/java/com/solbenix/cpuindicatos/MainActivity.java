/*
 * Lets the user pick which indicators (CPU, RAM, Battery, Temp) are shown, how big and what colour
 * each is, and whether IndicatorService runs, saving every choice in the default
 * SharedPreferences. onCreate must run first, because it sets prefs and editor, which every other
 * method uses, and then syncs the checkboxes and the service switch. The checkbox handlers and the
 * per-indicator settings dialog write keys made of a prefix plus the indicator name, such as
 * "showCPU" or "colorRAM", so the dialog's visibility switch and the matching checkbox share one
 * key. The service switch records the wanted state under "serviceStatus".
 */
package com.solbenix.cpuindicatos;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and null before it, so no handler may run earlier.
     */
    SharedPreferences prefs;
    /**
     * One editor is reused for every write, and each write ends with apply.
     */
    SharedPreferences.Editor editor;

    //Method to update checkboxes
    public final void refreshCheckBoxes() {
        ((CheckBox) findViewById(R.id.checkBox)).setChecked(prefs.getBoolean("showCPU", true));
        ((CheckBox) findViewById(R.id.checkBox2)).setChecked(prefs.getBoolean("showRAM", true));
        ((CheckBox) findViewById(R.id.checkBox3)).setChecked(prefs.getBoolean("showBattery", true));
        ((CheckBox) findViewById(R.id.checkBox4)).setChecked(prefs.getBoolean("showTemp", true));
    }

    //Check if service is running
    private boolean isServiceRunning(Class<?> serviceClass) {
        // Matches by fully qualified class name against the services reported by the system; on
        // API 26 and later that list holds only this app's own services.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    //Settings Dialog
    private void showSettingsDialog(final String name) {

        int defaultColor;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Settings");
        final RelativeLayout layout = (RelativeLayout) LayoutInflater.from(MainActivity.this).inflate(R.layout.settings_layout, null);
        builder.setView(layout);

        //Size control
        SeekBar sizeControl = layout.findViewById(R.id.seekBar);
        // One-element arrays act as mutable holders that the anonymous listeners can change.
        // Progress is zero-based and size is one-based: a stored size of 3 gives progress 2, and
        // progress 0 saves size 1.
        final int[] sizeHolder = new int[] {prefs.getInt("size" + name, 1)};
        sizeControl.setProgress(sizeHolder[0] - 1);
        sizeControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                sizeHolder[0] = i + 1;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //Show switch
        Switch visibleSwitch = layout.findViewById(R.id.switch2);
        // Defaults to true, the same default refreshCheckBoxes uses for the shared key.
        final boolean[] showFlags = new boolean[]{prefs.getBoolean("show" + name, true)};
        visibleSwitch.setChecked(showFlags[0]);
        visibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                showFlags[0] = b;
            }
        });

        //Set default color
        switch (name) {
            // The default colour is used only when no "color" + name value has been stored yet.
            case "CPU":
                defaultColor = Color.GREEN;
                break;
            case "RAM":
                defaultColor = Color.rgb(0, 170, 255);
                break;
            case "Temp":
                defaultColor = Color.rgb(255, 68, 0);
                break;
            case "Battery":
                defaultColor = Color.rgb(100, 85, 255);
                break;
            // Any other name gets a transparent colour whose channels read back as 0, 0, 0; moving
            // a bar then rebuilds an opaque colour through Color.rgb, which drops the alpha.
            default:
                defaultColor = Color.TRANSPARENT;
                break;
        }
        //Retrieve color
        final int[] colorHolder = new int[] {
                prefs.getInt("color" + name, defaultColor)};
        //Initialize holder for RGB values
        final int[] rgb = new int[] {
            Color.red(colorHolder[0]),
            Color.green(colorHolder[0]),
            Color.blue(colorHolder[0])
        };

        // The preview shows the current colour and is repainted by each channel listener.
        final ImageView preview = layout.findViewById(R.id.imageView);
        preview.setBackgroundColor(colorHolder[0]);
        SeekBar red = layout.findViewById(R.id.seekBar2);
        SeekBar green = layout.findViewById(R.id.seekBar3);
        SeekBar blue = layout.findViewById(R.id.seekBar4);
        red.setProgress(rgb[0]);
        green.setProgress(rgb[1]);
        blue.setProgress(rgb[2]);
        red.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Each channel listener updates its own component and then rebuilds the whole
                // colour from all three. For example, the RAM default {0, 170, 255} with red moved
                // to 50 becomes rgb(50, 170, 255).
                rgb[0] = i;
                colorHolder[0] = Color.rgb(rgb[0], rgb[1], rgb[2]);
                preview.setBackgroundColor(colorHolder[0]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        green.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                rgb[1] = i;
                colorHolder[0] = Color.rgb(rgb[0], rgb[1], rgb[2]);
                preview.setBackgroundColor(colorHolder[0]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        blue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                rgb[2] = i;
                colorHolder[0] = Color.rgb(rgb[0], rgb[1], rgb[2]);
                preview.setBackgroundColor(colorHolder[0]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //Ok & cancel buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only OK commits the holders; CANCEL leaves preferences untouched, so slider and
                // switch changes are discarded.
                editor.putInt("size" + name, sizeHolder[0])
                        .putBoolean("show" + name, showFlags[0])
                        .putInt("color" + name, colorHolder[0])
                        .apply();
                // Needed because the dialog's show flag uses the same key as a checkbox, so the
                // checkbox must be re-read to match.
                refreshCheckBoxes();
            }
        });
        builder.setNegativeButton("CANCEL", null);
        // Not cancelable, so the dialog closes only through OK or CANCEL.
        builder.setCancelable(false);
        builder.create().show();
    }

    //CheckBoxes config
    public void cpuCheckBox(View view) {
        // Writes the same key that refreshCheckBoxes reads and that the dialog's switch edits.
        editor.putBoolean("showCPU", ((CheckBox) findViewById(R.id.checkBox)).isChecked()).apply();
    }

    public void batteryTmpCheckBox(View view) {
        editor.putBoolean("showTemp", ((CheckBox) findViewById(R.id.checkBox4)).isChecked()).apply();
    }

    public void batteryCheckBox(View view) {
        editor.putBoolean("showBattery", ((CheckBox) findViewById(R.id.checkBox3)).isChecked()).apply();
    }

    public void ramCheckBox(View view) {
        editor.putBoolean("showRAM", ((CheckBox) findViewById(R.id.checkBox2)).isChecked()).apply();
    }

    //Settings buttons
    public void settings(View view) {
        // The name must match a case of the colour switch and is used as the key suffix.
        showSettingsDialog("CPU");
    }

    public void settings2(View view) {
        showSettingsDialog("RAM");
    }

    public void settings3(View view) {
        showSettingsDialog("Battery");
    }

    public void settings4(View view) {
        showSettingsDialog("Temp");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Show informations dialog
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The information dialog appears only on API 26 and later.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.info_title));
            builder.setMessage(getResources().getString(R.string.info));
            builder.setCancelable(false);
            builder.setPositiveButton("OK", null);
            builder.create().show();
        }

        //Preference manager
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // prefs and editor must be set before refreshCheckBoxes and any listener that writes.
        editor = prefs.edit();

        refreshCheckBoxes();

        //Service switch
        Switch theSwitch = (Switch) findViewById(R.id.switch1);
        // The initial state comes from whether the service is actually running, not from the
        // stored "serviceStatus".
        theSwitch.setChecked(isServiceRunning(IndicatorService.class));
        theSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    //Overlay permission for API >= 23
                    if(!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) || Settings.canDrawOverlays(MainActivity.this)) {
                        // Below API 23 no overlay permission check is needed, so the service
                        // starts right away.
                        startService(new Intent(MainActivity.this, IndicatorService.class));
                        editor.putBoolean("serviceStatus", true).apply();
                    } else {
                        // Unchecking fires this listener again with false, which stores
                        // "serviceStatus" as false before the permission screen opens.
                        compoundButton.setChecked(false);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Intent overlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName()));
                            startActivity(overlay);
                        }
                    }
                } else {
                    // Turning the switch off only records the flag that bootReceiver reads.
                    editor.putBoolean("serviceStatus", false).apply();
                }
            }
        });
    }
}
