/*
 * Shows a debug dialog with three buttons. One opens the chat restore screen. The other two set a
 * repeating wake-up alarm that starts the backup service every 15 or 30 minutes. Each scheduling
 * call first cancels the alarm by building an identical PendingIntent, so a new choice replaces
 * the old one.
 */
package com.elvavo.elvavo.ui.debug;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elvavo.elvavo.backup.BackupService;
import com.elvavo.elvavo.launch.RestoreChatActivity;
import com.welvetra.wispiapp.R;

import java.util.concurrent.TimeUnit;

public class DebugChatBackupFragment extends ElvavoDebugDialogFragment implements View.OnClickListener {
	/**
	 * Both intervals are in milliseconds; 15 minutes is 900000 ms and 30 minutes is 1800000 ms.
	 */
	private static final long interval15Minutes = TimeUnit.MINUTES.toMillis(15);
	private static final long interval30Minutes = TimeUnit.MINUTES.toMillis(30);

	@Override
	protected void handleAction(int actionId) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.debug_chat_backup_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.debug_chat_backup_restore).setOnClickListener(this);
		view.findViewById(R.id.debug_chat_backup_schedule_15).setOnClickListener(this);
		view.findViewById(R.id.debug_chat_backup_schedule_30).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.debug_chat_backup_restore: {
				Intent intent = new Intent(getContext(), RestoreChatActivity.class);
				// With CLEAR_TOP, if the restore activity is already in the task, the activities
				// above it are finished instead of a second copy being stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;

			case R.id.debug_chat_backup_schedule_15:
				scheduleBackup(interval15Minutes);
				Toast.makeText(getContext(), "Scheduled in 15 min", Toast.LENGTH_SHORT).show();
				break;

			case R.id.debug_chat_backup_schedule_30:
				scheduleBackup(interval30Minutes);
				Toast.makeText(getContext(), "Scheduled in 30 min", Toast.LENGTH_SHORT).show();
				break;
		}
	}

	public void scheduleBackup(long interval) {
		Context context = getContext();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// The cancel runs before setRepeating, so picking 15 after 30 leaves only the 15-minute
		// alarm.
		cancelBackup();

		if (alarmManager != null) {
			// The first run is one interval from now, then it repeats at that interval; for the
			// 30-minute button that is now + 1800000 ms, then every 1800000 ms.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, createBackupPendingIntent(context));
		}
	}

	private void cancelBackup() {
		Context context = getContext();
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		if (alarmManager != null) {
			alarmManager.cancel(createBackupPendingIntent(context));
		}
	}

	private PendingIntent createBackupPendingIntent(Context context) {
		Intent intent = new Intent(context, BackupService.class);
		intent.setAction("com.elvavo.elvavo.backup.schedule");

		// The same component, action and request code 6 make this intent match the one
		// cancelBackup builds. FLAG_UPDATE_CURRENT reuses a matching pending intent instead of
		// making another.
		return PendingIntent.getService(context, 6, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
