/*
 * Downloads an APK on a new thread into Constants.downloadDir, then, back on the main thread,
 * opens the package installer or shows a failure toast, and stops itself.
 */
package com.telrovik.shenxian.cyx;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.prisatix.pub.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本 apk (titleId: 应用名, apkUrl: 下载地址), 下载完打开安装界面
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String apkUrl = intent.getStringExtra("apkUrl");
		// The file name is the titleId string (the app name when absent) plus ".apk"; an existing
		// file of that name is overwritten.
		final File updateFile = new File(Constants.downloadDir, getString(intent.getIntExtra("titleId", R.string.app_name)) + ".apk").getAbsoluteFile();
		// Created on the main thread, where onStartCommand runs, so posts from the download thread
		// run there.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = true;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					InputStream in = conn.getInputStream();
					updateFile.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(updateFile);
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					out.close();
					in.close();
				} catch (Exception e) {
					// Any exception, from a bad URL to a failed read, ends up as the failure
					// toast.
					ok = false;
				}
				final boolean done = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (done) {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
							// A service has no task of its own, so starting an activity needs
							// FLAG_ACTIVITY_NEW_TASK.
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(install);
						} else {
							Toast.makeText(UpdateService.this, "下载失败", Toast.LENGTH_SHORT).show();
						}
						// Stops the service only if no later start arrived meanwhile.
						stopSelf(startId);
					}
				});
			}
		}).start();
		return START_NOT_STICKY;
	}
}
