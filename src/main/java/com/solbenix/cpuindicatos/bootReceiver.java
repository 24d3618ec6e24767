/*
 * Starts IndicatorService whenever it receives a broadcast, but only if the "serviceStatus" flag
 * saved by MainActivity's switch is true; the flag defaults to false, so nothing starts until the
 * user turns the switch on.
 */
package com.solbenix.cpuindicatos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

//Service autostart receiver
public class bootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("serviceStatus", false)) {
            context.startService(new Intent(context, IndicatorService.class));
        }
    }
}
