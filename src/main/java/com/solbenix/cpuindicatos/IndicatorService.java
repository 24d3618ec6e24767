/*
 * Runs a foreground service that floats four round gauges over other apps, showing CPU load, RAM
 * use, battery level and battery temperature, each in its own overlay window. onCreate builds the
 * four layouts, restores their saved positions and prepares refreshTask. Each onStartCommand posts
 * refreshTask to the main thread and schedules another startService one second later, so the
 * gauges refresh about once a second while the "serviceStatus" preference stays true. refreshTask
 * rereads the show, size and color preferences on every pass, adds or removes windows to match,
 * then resizes and fills each visible gauge. onTouch lets the user drag a gauge, keeps xPositions
 * and yPositions current during the drag, and saves them when the finger lifts.
 */
package com.solbenix.cpuindicatos;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

public class IndicatorService extends Service implements View.OnClickListener, View.OnTouchListener {

    /**
     * Every per-gauge array uses the same index order: 0 CPU, 1 RAM, 2 battery, 3 temperature.
     * shown records whether a layout is attached to the window manager, so addView and removeView
     * are only called in matching pairs.
     */
    RelativeLayout[] layouts = {null, null, null, null};
    boolean[] shown = {false, false, false, false};

    /**
     * Size steps per gauge, refilled on each refreshTask pass. A gauge is 15*size+60 pixels square
     * with 4*size+18 pixel text, so size 1 gives 75 px and 22 px.
     */
    int[] sizes;
    /**
     * Window x and y of each gauge's top-left corner. refreshTask writes these into the layout
     * params on every pass, so onTouch must update them or a dragged gauge would snap back.
     */
    int[] xPositions = {0, 0, 0, 0};
    int[] yPositions = {0, 0, 0, 0};

    Handler handler;
    Runnable refreshTask;

    private WindowManager windowManager;
    private int windowType;

    /**
     * anchorView is a zero-size overlay at window position 0,0. Its location on screen gives the
     * offset between window coordinates and raw screen coordinates. originX and originY hold the
     * touched gauge's screen position at ACTION_DOWN, the touch offsets hold the distance from the
     * finger to that corner, and dragged notes whether a move happened since the press.
     */
    private View anchorView;
    private int originX, originY;
    private float touchOffsetX, touchOffsetY;
    private boolean dragged;


    SharedPreferences prefs;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();

        // From API 26 on, overlays must use TYPE_APPLICATION_OVERLAY; older versions use the
        // system alert type.
        windowType = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        PendingIntent notificationIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);

        Notification.Builder builder = new Notification.Builder(this);

        Notification notification = builder.setSmallIcon(R.drawable.icon).setContentTitle("CPU indicator").
                setContentText(this.getResources().getString(R.string.service_is_running)).
                setContentIntent(notificationIntent).setPriority(Notification.PRIORITY_MIN).
                build();
        // Running in the foreground with a minimum-priority notification keeps the overlays alive
        // while other apps are in front.
        startForeground(1337, notification);


        windowManager= (WindowManager) getSystemService(WINDOW_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // One params object is shared by all four first addView calls, and its x and y are
        // overwritten before each add so every gauge starts at its own stored position. The two
        // flags keep the overlays from taking focus and let touches outside a gauge reach the
        // windows behind it.
        final WindowManager.LayoutParams windowParams= new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        windowParams.gravity = Gravity.TOP|Gravity.LEFT;

        layouts[0] = new RelativeLayout(this);
        layouts[1] = new RelativeLayout(this);
        layouts[2] = new RelativeLayout(this);
        layouts[3] = new RelativeLayout(this);

        // The ids let onTouch tell, through view.getId(), which gauge is being dragged.
        layouts[0].setId(R.id.L1);
        layouts[1].setId(R.id.L2);
        layouts[2].setId(R.id.L3);
        layouts[3].setId(R.id.L4);

        // Each gauge stacks a circular ProgressBar over a black-circle TextView. Both fill the
        // layout, and the text is added first so the ring draws on top of it. The touch listener
        // goes on the layout itself.
        final ProgressBar cpuBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // noinspection deprecation
        cpuBar.setProgressDrawable(getResources().getDrawable(R.drawable.circular));
        cpuBar.setIndeterminate(false);
        cpuBar.setMax(100);

        final TextView cpuText = new TextView(this);
        // noinspection deprecation
        cpuText.setBackground(getResources().getDrawable(R.drawable.black_circle));
        layouts[0].addView(cpuText, new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        layouts[0].addView(cpuBar, new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        layouts[0].setOnTouchListener(this);

        cpuBar.setSecondaryProgress(100);
        cpuText.setGravity(Gravity.CENTER);

        final ProgressBar ramBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // noinspection deprecation
        ramBar.setProgressDrawable(getResources().getDrawable(R.drawable.circular));
        ramBar.setIndeterminate(false);
        ramBar.setMax(100);

        final TextView ramText = new TextView(this);
        // noinspection deprecation
        ramText.setBackground(getResources().getDrawable(R.drawable.black_circle));
        layouts[1].addView(ramText, new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        layouts[1].addView(ramBar, new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        layouts[1].setOnTouchListener(this);

        ramBar.setSecondaryProgress(100);
        ramText.setGravity(Gravity.CENTER);

        final ProgressBar batteryBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // noinspection deprecation
        batteryBar.setProgressDrawable(getResources().getDrawable(R.drawable.circular));
        batteryBar.setIndeterminate(false);
        batteryBar.setMax(100);

        final TextView batteryText = new TextView(this);
        // noinspection deprecation
        batteryText.setBackground(getResources().getDrawable(R.drawable.black_circle));
        layouts[2].addView(batteryText, new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        layouts[2].addView(batteryBar, new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        layouts[2].setOnTouchListener(this);

        batteryBar.setSecondaryProgress(100);
        batteryText.setGravity(Gravity.CENTER);

        final ProgressBar tempBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // noinspection deprecation
        tempBar.setProgressDrawable(getResources().getDrawable(R.drawable.circular));
        tempBar.setIndeterminate(false);
        // Temperature uses a max of 60, so the ring fills at 60 °C; for example, 30 °C fills half
        // of it.
        tempBar.setMax(60);

        final TextView tempText = new TextView(this);
        // noinspection deprecation
        tempText.setBackground(getResources().getDrawable(R.drawable.black_circle));
        layouts[3].addView(tempText, new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        layouts[3].addView(tempBar, new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        layouts[3].setOnTouchListener(this);

        tempBar.setSecondaryProgress(100);
        tempText.setGravity(Gravity.CENTER);

        // Default positions line the four gauges up along the top edge, 65 px apart: 0, 65, 130
        // and 195.
        xPositions[0] = prefs.getInt("CPUX", 0);
        yPositions[0] = prefs.getInt("CPUY", 0);

        xPositions[1] = prefs.getInt("RAMX", 65);
        yPositions[1] = prefs.getInt("RAMY", 0);

        xPositions[2] = prefs.getInt("BatteryX", 130);
        yPositions[2] = prefs.getInt("BatteryY", 0);

        xPositions[3] = prefs.getInt("TempX", 195);
        yPositions[3] = prefs.getInt("TempY", 0);

        // The handler is bound to the main looper because refreshTask touches views and the window
        // manager. The Timer thread in onStartCommand does not post here directly; it calls
        // startService, and that lands back on the main thread.
        handler = new Handler(getMainLooper());

        // Preferences are read inside the task, so changes made in settings show up on the next
        // pass without restarting the service.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                final boolean showCPU = prefs.getBoolean("showCPU", true);
                final boolean showRAM = prefs.getBoolean("showRAM", true);
                final boolean showBattery = prefs.getBoolean("showBattery", true);
                final boolean showTemp = prefs.getBoolean("showTemp", true);

                sizes = new int[] {
                        prefs.getInt("sizeCPU", 1),
                        prefs.getInt("sizeRAM", 1),
                        prefs.getInt("sizeBattery", 1),
                        prefs.getInt("sizeTemp", 1)
                };

                final int[] colors = new int[] {
                        prefs.getInt("colorCPU", Color.GREEN),
                        prefs.getInt("colorRAM", 0xFF00AAFF),
                        prefs.getInt("colorBattery", 0xFF6455FF),
                        prefs.getInt("colorTemp", 0xFFFF4400)
                };


                // Attaching has to come before the update block below, because a layout that was
                // never added has no WindowManager.LayoutParams to cast and modify.
                if (showCPU && !shown[0]) {
                    windowParams.x = xPositions[0];
                    windowParams.y = yPositions[0];
                    windowManager.addView(layouts[0], windowParams);
                    shown[0] = true;
                }

                if (showRAM && !shown[1]) {
                    windowParams.x = xPositions[1];
                    windowParams.y = yPositions[1];
                    windowManager.addView(layouts[1], windowParams);
                    shown[1] = true;
                }

                if (showBattery && !shown[2]) {
                    windowParams.x = xPositions[2];
                    windowParams.y = yPositions[2];
                    windowManager.addView(layouts[2], windowParams);
                    shown[2] = true;
                }

                if (showTemp && !shown[3]) {
                    windowParams.x = xPositions[3];
                    windowParams.y = yPositions[3];
                    windowManager.addView(layouts[3], windowParams);
                    shown[3] = true;
                }


                // The shown check keeps removeView from being called on a layout that is not
                // attached.
                if (!showCPU && shown[0]) {
                    windowManager.removeView(layouts[0]);
                    shown[0] = false;
                }

                if (!showRAM && shown[1]) {
                    windowManager.removeView(layouts[1]);
                    shown[1] = false;
                }

                if (!showBattery && shown[2]) {
                    windowManager.removeView(layouts[2]);
                    shown[2] = false;
                }

                if (!showTemp && shown[3]) {
                    windowManager.removeView(layouts[3]);
                    shown[3] = false;
                }


                if (showCPU) {
                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) layouts[0].getLayoutParams();

                    // The size, position and text size are reapplied on every pass, so size
                    // changes and positions set by dragging take effect here.
                    layoutParams.height = 15*sizes[0]+60;
                    layoutParams.width = 15*sizes[0]+60;
                    layoutParams.x = xPositions[0];
                    layoutParams.y = yPositions[0];

                    windowManager.updateViewLayout(layouts[0], layoutParams);

                    cpuBar.getProgressDrawable().setColorFilter(colors[0], PorterDuff.Mode.MULTIPLY);

                    cpuText.setTextColor(colors[0]);
                    // getCpuUsage returns a fraction, and the cast truncates it; for example,
                    // 0.237 becomes 23.
                    final int usage = (int) (100 * getCpuUsage());

                    cpuBar.setProgress(usage);
                    cpuText.setText(String.valueOf(usage) + "%");

                    cpuText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4*sizes[0] + 18);
                }
                if (showRAM) {
                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) layouts[1].getLayoutParams();

                    layoutParams.height = 15*sizes[1]+60;
                    layoutParams.width = 15*sizes[1]+60;
                    layoutParams.x = xPositions[1];
                    layoutParams.y = yPositions[1];



                    windowManager.updateViewLayout(layouts[1], layoutParams);

                    ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                    ((ActivityManager)getSystemService(ACTIVITY_SERVICE)).getMemoryInfo(info);
                    // Both values are converted to MiB by dividing by 2^20 before taking the
                    // percentage. For example, total 3800 and available 1520 gives
                    // (3800-1520)*100/3800 = 60.
                    int totalram = (int) (info.totalMem / 1048576L);
                    int availram = (int) (info.availMem / 1048576L);
                    int usage = (totalram-availram)*100/totalram;
                    ramBar.setProgress(usage);
                    ramText.setText(String.valueOf(usage) + "%");

                    ramBar.getProgressDrawable().setColorFilter(colors[1], PorterDuff.Mode.MULTIPLY);

                    ramText.setTextColor(colors[1]);
                    ramText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4*sizes[1] + 18);
                }
                if (showBattery) {
                    final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) layouts[2].getLayoutParams();

                    layoutParams.height = 15*sizes[2]+60;
                    layoutParams.width = 15*sizes[2]+60;
                    layoutParams.x = xPositions[2];
                    layoutParams.y = yPositions[2];

                    windowManager.updateViewLayout(layouts[2], layoutParams);

                    // Passing a null receiver returns the current sticky battery broadcast without
                    // registering anything. Level 45 on scale 100 gives 45; if either extra is
                    // missing, 50 is shown.
                    Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    assert batteryIntent != null;
                    int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    int value = (int) (level != -1 && scale != -1 ?
                            level / (float)scale * 100f : 50.f);

                    batteryBar.setProgress(value);

                    batteryBar.getProgressDrawable().setColorFilter(colors[2], PorterDuff.Mode.MULTIPLY);

                    batteryText.setText(String.valueOf(value) + "%");
                    batteryText.setTextColor(colors[2]);
                    batteryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4*sizes[2] + 18);
                }
                if (showTemp) {
                    WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) layouts[3].getLayoutParams();

                    layoutParams.height = 15*sizes[3]+60;
                    layoutParams.width = 15*sizes[3]+60;
                    layoutParams.x = xPositions[3];
                    layoutParams.y = yPositions[3];

                    windowManager.updateViewLayout(layouts[3], layoutParams);

                    int value = getBatteryTemperature(IndicatorService.this);
                    tempBar.setProgress(value);

                    tempBar.getProgressDrawable().setColorFilter(colors[3], PorterDuff.Mode.MULTIPLY);

                    tempText.setText(String.valueOf(value)+"\u00b0C");
                    tempText.setTextColor(colors[3]);
                    tempText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4*sizes[3] + 18);
                }
            }
        };



        // The anchor exists only so onTouch can measure where window coordinate 0,0 lies on
        // screen, for example below a status bar.
        anchorView = new View(this);
        final WindowManager.LayoutParams anchorParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        anchorParams.gravity = Gravity.TOP|Gravity.LEFT;
        anchorParams.x = 0;
        anchorParams.y = 0;
        anchorParams.width = 0;
        anchorParams.height = 0;



        windowManager.addView(anchorView, anchorParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The anchor is always attached from onCreate. Each gauge is removed only if shown says it
        // is attached.
        windowManager.removeView(anchorView);
        if (shown[0]) {
            windowManager.removeView(layouts[0]);
            shown[0] = false;
        }
        if (shown[1]) {
            windowManager.removeView(layouts[1]);
            shown[1] = false;
        }
        if (shown[2]) {
            windowManager.removeView(layouts[2]);
            shown[2] = false;
        }
        if (shown[3]) {
            windowManager.removeView(layouts[3]);
            shown[3] = false;
        }

    }

    @SuppressWarnings("NullableProblems")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When serviceStatus is false the service stops and returns START_NOT_STICKY, so nothing
        // restarts it. Otherwise every start posts one refresh and schedules a new Timer that
        // calls startService again in 1000 ms. This repeat is what drives the roughly
        // once-a-second refresh, and it stops once the preference turns false.
        if(!prefs.getBoolean("serviceStatus", true))
        {
            this.stopForeground(true);
            this.stopSelf();
            return START_NOT_STICKY;
        }
        else
        {
            handler.post(refreshTask);

            new Timer().schedule(
                    new TimerTask() {
                        @Override

                        public void run() {
                            startService(new Intent(IndicatorService.this, IndicatorService.class));
                        }
                    }, 1000
            );
            return START_STICKY;
        }
    }


    /**
     * These hold the previous /proc/stat sample, shared by every call. On the first call they are
     * zero, so that reading is the average since boot.
     */
    private static long lastIdle, lastBusy;

    // Samples /proc/stat and returns the busy share of the CPU time since the previous sample.
    private static float getCpuUsage() {
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");

            long idle1 = lastIdle;
            long busy1 = lastBusy;

            // The first line of /proc/stat reads "cpu  user nice system idle iowait irq softirq
            // ...", and the double space after "cpu" gives an empty element at index 1. So indexes
            // 2 to 4 are user, nice and system, 5 is idle, and 6 to 8 are iowait, irq and softirq.
            String[] values = reader.readLine().split(" ");
            reader.close();

            long idle2 = Long.parseLong(values[5]);
            long busy2 = Long.parseLong(values[2]) + Long.parseLong(values[3]) + Long.parseLong(values[4]) + Long.parseLong(values[6]) + Long.parseLong(values[7]) + Long.parseLong(values[8]);
            lastIdle = idle2;
            lastBusy = busy2;

            // The share is busy ticks over all ticks between the two samples. If busy rose by 60
            // and idle by 140, the result is 60/200 = 0.3. On an IOException the method returns 0.
            return (float) (busy2 - busy1) / ((busy2 + idle2) - (busy1 + idle1));
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads the sticky battery broadcast; the temperature extra is in tenths of a degree Celsius.
     */
    public static int getBatteryTemperature(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        assert intent != null;
        // Integer division truncates, so 312 becomes 31 °C. A missing extra gives 0.
        return intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // On press, the method records the gauge's screen corner and the offset from the finger to
        // it, then clears dragged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final float x = event.getRawX(), y = event.getRawY();

            dragged = false;

            final int[] location = new int[2];
            view.getLocationOnScreen(location);
            originX = location[0];
            originY = location[1];

            // A gauge at (100,300) touched at (130,320) gives an offset of (-30,-20).
            touchOffsetX = originX - x;
            touchOffsetY = originY - y;

        }
        else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            // The anchor's screen location turns raw screen positions into window coordinates.
            final int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            System.out.println("topLeftY="+location[1]);
            System.out.println("originalY="+originY);


            final float x = event.getRawX(), y = event.getRawY();

            final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();

            // The new screen corner is the finger position plus the offset recorded at press. For
            // example, with offset (-30,-20), the finger at (180,350) gives (150,330), and an
            // anchor at (0,63) then gives window position (150,267).
            int screenX = (int) (x + touchOffsetX),
                    screenY = (int) (y + touchOffsetY);

            // Any movement at all starts a drag, and once dragged is set, every later move is
            // applied even if it returns the gauge to its starting point.
            if ((Math.abs(screenX - originX) > 0 || Math.abs(screenY - originY) > 0) || dragged) {
                int newX = screenX - location[0];
                int newY = screenY - location[1];

                layoutParams.x = newX;
                layoutParams.y = newY;

                // The id picks which slot of xPositions and yPositions to update, so the next
                // refreshTask pass keeps the gauge where it was dropped. The size is reapplied
                // from sizes for the same gauge.
                switch (view.getId()) {
                    case R.id.L1: {
                        xPositions[0] = newX;
                        yPositions[0] = newY;

                        layoutParams.height = 15 * sizes[0] + 60;
                        layoutParams.width = 15 * sizes[0] + 60;

                        break;
                    }
                    case R.id.L2: {
                        xPositions[1] = newX;
                        yPositions[1] = newY;

                        layoutParams.height = 15 * sizes[1] + 60;
                        layoutParams.width = 15 * sizes[1] + 60;

                        break;
                    }
                    case R.id.L3: {
                        xPositions[2] = newX;
                        yPositions[2] = newY;

                        layoutParams.height = 15 * sizes[2] + 60;
                        layoutParams.width = 15 * sizes[2] + 60;

                        break;
                    }
                    case R.id.L4: {
                        xPositions[3] = newX;
                        yPositions[3] = newY;

                        layoutParams.height = 15 * sizes[3] + 60;
                        layoutParams.width = 15 * sizes[3] + 60;

                        break;
                    }
                }

                windowManager.updateViewLayout(view, layoutParams);

                dragged = true;

            }
        }
        else if (event.getAction() == MotionEvent.ACTION_UP) {
            // After a drag, all four positions are saved together, not only the moved one, and the
            // event is consumed. A press released without moving is not consumed.
            if (dragged) {
                prefs.edit()
                        .putInt("CPUX", xPositions[0])
                        .putInt("CPUY", yPositions[0])

                        .putInt("RAMX", xPositions[1])
                        .putInt("RAMY", yPositions[1])

                        .putInt("BatteryX", xPositions[2])
                        .putInt("BatteryY", yPositions[2])

                        .putInt("TempX", xPositions[3])
                        .putInt("TempY", yPositions[3])
                        .apply();

                return true;
            }
        }

        // Presses, moves and releases without a drag all return false here.
        return false;
    }
}
