// Replacement for the update checker, with the members that the app calls. The version file at
// the version content URL is plain text whose first line is the newest version code, a whole
// number. Where it is above the installed versionCode, a dialog offers the update in the market
// or a reminder later, which puts the next check off by the reminder time in minutes.
package com.winsontan520.wversionmanager.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class WVersionManager {
	private final Activity activity;
	private final SharedPreferences prefs;
	private String versionContentUrl;
	private int reminderTimer;
	private Drawable icon;

	public WVersionManager(Activity activity) {
		this.activity = activity;
		prefs = activity.getSharedPreferences("wversionmanager", Activity.MODE_PRIVATE);
	}

	public void setVersionContentUrl(String versionContentUrl) {
		this.versionContentUrl = versionContentUrl;
	}

	public void setReminderTimer(int minutes) {
		reminderTimer = minutes;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	// Reads the version file on the calling thread; the dialog shows on the main thread.
	public void checkVersion() {
		if (System.currentTimeMillis() < prefs.getLong("remindAt", 0)) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(versionContentUrl).openStream()));
			// A bare number on the first line; the real library reads JSON with a version_code
			// field.
			int latest = Integer.parseInt(reader.readLine().trim());
			reader.close();
			int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
			if (latest > installed) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						showDialog();
					}
				});
			}
		} catch (Exception e) {
			Log.w("WVersionManager", e.toString());
		}
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(icon);
		builder.setTitle("New Update Available");
		builder.setMessage("A newer version of this app is available.");
		builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + activity.getPackageName())));
			}
		});
		builder.setNegativeButton("Remind Me Later", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putLong("remindAt", System.currentTimeMillis() + reminderTimer * 60000L).commit();
			}
		});
		builder.show();
	}
}
