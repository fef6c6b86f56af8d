package com.garteno.apparatus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Toast;

import com.garteno.apparatus.utils.HttpUtils;

/**
 * Base of the screens: loading dialog, toasts, network state and version name.
 */
public class BaseActivity extends Activity implements View.OnClickListener {
	private ProgressDialog progressDialog;

	/** Shows a loading dialog on context (a screen inside the tabs passes getParent()). */
	public void showDialog(Context context, String msg) {
		endDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	public void endDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showToast(final Context context, final String msg) {
		// some screens call this from their network thread
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** True when a network is connected; sets HttpUtils.ISWIFI to "wifi" or "mobile". */
	public boolean netmanager(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			HttpUtils.ISWIFI = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
			return true;
		}
		return false;
	}

	public String getVerName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	public void onClick(View v) {
	}
}
