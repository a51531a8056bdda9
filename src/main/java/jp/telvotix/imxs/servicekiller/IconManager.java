/*
 * Posts and removes two status-bar notifications through NotificationManager. One is an ongoing
 * icon under id 0 that opens ServiceListActivity; the other is a dismissible log alert under id 1
 * that opens LogListActivity. Each method fetches the manager from the stored Context. The hide
 * methods cancel by the same fixed ids that the show methods post under, so those ids must stay in
 * step.
 */
package jp.telvotix.imxs.servicekiller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import jp.imxs.skr.servicekiller.R;
import jp.telvotix.imxs.servicekiller.util.Logger;

public class IconManager {

	private Context context;

	public IconManager(Context context) {
		this.context = context;
	}

	public void hideIcon() {
		Logger.log("IconManager.hideIcon() called");
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 0 must equal the id that showIcon passes to notify.
		manager.cancel(0);
	}

	public void showIcon(int icon) {
		Logger.log("IconManager.showIcon() called");
		// prepare Intent
		Intent intent = new Intent(context, ServiceListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// convert Intent to PendingIntent
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, 0);

		// set pending intent to notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentIntent(contentIntent);
		builder.setContentTitle(context.getText(R.string.app_name));
		builder.setSmallIcon(R.drawable.ic_menu_ongoing);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(false);
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = builder.build();
		// FLAG_ONGOING_EVENT keeps the icon from being removed by the user's clear-all, so only
		// hideIcon takes it away.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		manager.notify(0, notification);
	}

	public void showLogNotification(String smallText, String title, String message) {
		// Id 1 is shared with hideLogNotification and is also handed to LogListActivity as an
		// extra.
		final int id = 1;
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// cancel first
		nm.cancel(id);

		// prepare Intent
		Intent intent = new Intent(context, LogListActivity.class);
		intent.putExtra("id", id);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// convert Intent to PendingIntent
		PendingIntent pi = PendingIntent
				.getActivity(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);

		// set pending intent to notification
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentIntent(pi);
		builder.setTicker(context.getText(R.string.app_name) + ":"
				+ title);
		builder.setContentTitle(context.getText(R.string.app_name) + ":"
				+ title);
		builder.setContentText(message);
		builder.setSmallIcon(R.drawable.ic_menu_ongoing);
		builder.setWhen(System.currentTimeMillis());
		// Unlike the ongoing icon, this alert removes itself when tapped.
		builder.setAutoCancel(true);
		nm.notify(id, builder.build());
	}

	public void hideLogNotification() {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(1);
	}
}
