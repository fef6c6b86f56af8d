package com.example.com.common.internet;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Queues file downloads for AjaxDownLoadService and shows a progress notification for each.
 */
public class AjaxFileDownload {
	/**
	 * The queue the service's worker waits on. The worker keeps the list's lock for a whole
	 * download, so the list itself must not need that lock to add or remove.
	 */
	public static List<String> urls = new CopyOnWriteArrayList<String>();
	public static Map<String, Notification> noti = new HashMap<String, Notification>();
	public static Map<String, Integer> noti_Id = new HashMap<String, Integer>();
	public static NotificationManager manager;

	private static final String CHANNEL_ID = "file_download";

	/**
	 * Queues url, shows its notification and starts the service that downloads it.
	 */
	public static void download(Context context, final String url) {
		// opens the shared database connection that FastHttp's dao relies on
		new AjaxFileDao(context);
		urls.add(url);

		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String pkg = context.getPackageName();
		int layout = context.getResources().getIdentifier("file_download_notification", "layout", pkg);
		int text_id = context.getResources().getIdentifier("progress_tv", "id", pkg);
		int progress_id = context.getResources().getIdentifier("progress_pg", "id", pkg);
		RemoteViews views = new RemoteViews(pkg, layout);
		views.setTextViewText(text_id, "0%");
		views.setProgressBar(progress_id, 100, 0, false);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(context.getApplicationInfo().icon);
		builder.setContent(views);
		builder.setOngoing(true);
		Notification notification = builder.build();
		// the service updates notification.contentView
		notification.contentView = views;
		noti.put(url, notification);
		noti_Id.put(url, url.hashCode());
		manager.notify(url.hashCode(), notification);

		context.startService(new Intent(context, AjaxDownLoadService.class));

		// The service is created later and its worker may not wait yet: keep waking it while the
		// url is queued (it leaves the queue when its download ends).
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					synchronized (urls) {
						if (!urls.contains(url)) {
							break;
						}
						urls.notifyAll();
					}
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}).start();
	}
}
