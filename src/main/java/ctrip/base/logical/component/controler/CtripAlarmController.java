/*
 * Keeps a process-wide registry of the alarms it has scheduled, keyed by request code, so they can
 * all be cancelled later. Each alarm is a wake-up broadcast of ACTION_ALARM aimed at this app's
 * package and carrying its tag. Both public methods synchronize on the single instance, so setting
 * and cancelling never interleave on the map.
 */
package ctrip.base.logical.component.controler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import ctrip.business.controller.BusinessController;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Alarms the app sets (as broadcasts of ACTION_ALARM with a request code). cancleAllAlarm removes
 * every one of them, for example once the push service takes over reminders.
 */
public class CtripAlarmController {

    public static final String ACTION_ALARM = "ctrip.app.ALARM";
    public static final String EXTRA_TAG = "alarm_tag";

    private static final CtripAlarmController instance = new CtripAlarmController();

    /**
     * One entry per request code in insertion order; setting a code again replaces its tag.
     */
    private final Map<Integer, String> alarms = new LinkedHashMap<Integer, String>();

    public static CtripAlarmController getInstance() {
        return instance;
    }

    public synchronized void setAlarm(int requestCode, long triggerAtMillis, String tag) {
        Context context = BusinessController.getApplication();
        if (context == null) {
            return;
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        // The request code is part of the PendingIntent identity but extras are not, so the same
        // code reuses the PendingIntent with the new tag, and the new alarm replaces the earlier
        // one.
        am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, buildIntent(context, requestCode, tag));
        // Recorded only after scheduling; the early returns above leave the registry untouched.
        alarms.put(requestCode, tag);
    }

    public synchronized void cancleAllAlarm() {
        Context context = BusinessController.getApplication();
        if (context == null) {
            // Without a context nothing can be cancelled, but the registry is still emptied.
            alarms.clear();
            return;
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (Map.Entry<Integer, String> entry : alarms.entrySet()) {
            // Rebuilding with the same request code yields a PendingIntent matching the scheduled
            // one, so the alarm can be cancelled. The PendingIntent itself is cancelled too.
            PendingIntent pi = buildIntent(context, entry.getKey(), entry.getValue());
            if (am != null) {
                am.cancel(pi);
            }
            pi.cancel();
        }
        alarms.clear();
    }

    private static PendingIntent buildIntent(Context context, int requestCode, String tag) {
        Intent intent = new Intent(ACTION_ALARM);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TAG, tag);
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras
        // with the given tag.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
