/*
 * Handles the single alert broadcast scheduled by Alarms.setNextAlert. The alarm in the extra
 * decides whether the hourly speaking service or the full-screen alert starts, and then the
 * schedule moves on.
 */
package com.eldevan.healthalarm.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gets the broadcast that Alarms.setNextAlert sets: the hourly alarm starts AlarmService, any
 * other opens AlarmAlertFullScreen. Then a once-only alarm is switched off, and the next alert
 * is set.
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Alarm alarm = intent.getParcelableExtra(Alarms.ALARM_INTENT_EXTRA);
		if (alarm.intPointAlarm) {
			context.startService(new Intent(context, AlarmService.class));
		} else {
			Intent alert = new Intent(context, AlarmAlertFullScreen.class);
			alert.putExtra(Alarms.ALARM_INTENT_EXTRA, alarm);
			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context,
			// which has no task of its own.
			alert.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(alert);
		}
		// Both branches reschedule, because enableAlarm calls setNextAlert itself after storing
		// enabled = 0.
		if (alarm.advance == AlarmUtil.ONCE) {
			Alarms.enableAlarm(context, alarm.id, false);
		} else {
			Alarms.setNextAlert(context);
		}
	}
}
