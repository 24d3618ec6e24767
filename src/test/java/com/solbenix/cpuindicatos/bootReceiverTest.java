/*
 * Checks that the boot broadcast starts the indicator service only when the stored service flag is
 * on.
 */
package com.solbenix.cpuindicatos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class bootReceiverTest {

    private Intent boot(boolean serviceStatus) {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("serviceStatus", serviceStatus).apply();
        // Clearing earlier starts keeps the first call's service start from being read as the
        // second call's result.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so idling it runs the receiver before the
        // started services are read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootStartsTheServiceOnlyWhenItWasOn() {
        assertEquals(IndicatorService.class.getName(), boot(true).getComponent().getClassName());
        assertNull(boot(false));
    }
}
