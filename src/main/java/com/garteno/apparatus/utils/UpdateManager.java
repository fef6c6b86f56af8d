package com.garteno.apparatus.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.example.com.common.internet.AjaxFileDownload;
import com.example.com.common.internet.ResponseEntity;
import com.garteno.apparatus.R;

import java.io.File;

/**
 * Asks the user to update, downloads the new package from url with a progress dialog and hands
 * it to the system installer.
 */
public class UpdateManager {
	private static final String ACTION = "com.common.file.download.receiver";

	private Context mContext;
	private String url;
	private Dialog downloadDialog;
	private ProgressBar mProgress;

	public UpdateManager(Context context, String url) {
		this.mContext = context;
		this.url = url;
	}

	/** Forced update (code 203): the only way out is to update. */
	public void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件更新");
		builder.setMessage("发现新版本，请更新后使用");
		builder.setCancelable(false);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.create().show();
	}

	/** Optional update (code 201). */
	public void showOptionalNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件更新");
		builder.setMessage("发现新版本，是否现在更新？");
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在更新");
		builder.setView(v);
		builder.setCancelable(false);
		downloadDialog = builder.create();
		downloadDialog.show();

		IntentFilter filter = new IntentFilter(ACTION);
		if (Build.VERSION.SDK_INT >= 33) {
			// the download service is part of this app
			mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(receiver, filter);
		}
		AjaxFileDownload.download(mContext, url);
	}

	// The service broadcasts status 0 with the percent while downloading, 200 with the file path at the end.
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ResponseEntity entity = (ResponseEntity) intent.getSerializableExtra("data");
			if (entity == null || !url.equals(entity.getUrl())) {
				return;
			}
			if (entity.getStatus() == 0) {
				mProgress.setProgress(entity.getPercent());
			} else if (entity.getStatus() == 200) {
				downloadDialog.dismiss();
				mContext.unregisterReceiver(this);
				installApk(new File(entity.getContentAsString()));
			}
		}
	};

	private void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
