/*
 * Background Android service that downloads the URLs queued in the shared AjaxFileDownload.urls
 * list and reports their progress. A worker thread started in onCreate waits on that list's
 * monitor, and after each notify it passes the list's first URL to FastHttp.ajaxGetFile. Each
 * progress step is broadcast as a ResponseEntity. For URLs with an entry in AjaxFileDownload.noti,
 * the step also goes to a Handler that refreshes that URL's notification. The final result is
 * broadcast through ajaxCallBack.
 */
package com.example.com.common.internet;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

@SuppressLint("HandlerLeak") 
public class AjaxDownLoadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The loop only advances when another thread calls notify on the same list; an
				// interrupt is logged and the list is still checked. If the list is empty on
				// waking, the thread ends.
				while (true) {
					synchronized (AjaxFileDownload.urls) {
						try {
							AjaxFileDownload.urls.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if (AjaxFileDownload.urls.isEmpty()) {
							break;
						}
						String url = AjaxFileDownload.urls.get(0);
						startDownload(url);

					}
				}
			}
		}).start();
	}

	/**
	 * The Handler uses the looper of the thread that builds the service, so notification updates
	 * run there rather than on the download thread. Resource ids are looked up by name on every
	 * message, and getIdentifier yields 0 for an absent name.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String url = msg.obj.toString();
			int text_id = getResources().getIdentifier("progress_tv", "id",
					getPackageName());
			int progress_id = getResources().getIdentifier("progress_pg", "id",
					getPackageName());
			AjaxFileDownload.noti.get(url).contentView.setTextViewText(
					text_id, msg.what + "%");
			// At 100 the percentage text just set is replaced by a completion label before the
			// notification is posted again.
			if (msg.what == 100) {
				AjaxFileDownload.noti.get(url).contentView.setTextViewText(
						text_id, "下载完成");
			}
			AjaxFileDownload.noti.get(url).contentView.setProgressBar(
					progress_id, 100, msg.what, false);
			AjaxFileDownload.manager.notify(
					AjaxFileDownload.noti_Id.get(url),
					AjaxFileDownload.noti.get(url));
		}
	};

	AjaxCallBack ajaxCallBack = new AjaxCallBack() {
		@Override
		public void callBack(ResponseEntity status) {
			if (status != null) {
				Intent intent = new Intent();
				intent.putExtra("data", status);
				intent.setAction("com.common.file.download.receiver");
				sendBroadcast(intent);
			}
		}
	};

	private void startDownload(final String url) {
		FastHttp.FileProgress fileProgress = new FastHttp.FileProgress() {
			@Override
			public void progress(String url, int percent) {
				Intent intent = new Intent();
				ResponseEntity ajaxStatus = new ResponseEntity();
				ajaxStatus.setUrl(url);
				ajaxStatus.setPercent(percent);
				ajaxStatus.setStatus(0);
				intent.putExtra("data", ajaxStatus);
				intent.setAction("com.common.file.download.receiver");
				sendBroadcast(intent);
				if (AjaxFileDownload.noti.containsKey(url)) {
					Message message = new Message();
					message.what = percent;
					message.obj = url;
					handler.sendMessage(message);
				}
			}
		};

		FastHttp.ajaxGetFile(url, ajaxCallBack, fileProgress);

	}
}
