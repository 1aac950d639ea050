/*
 * Makes sure a "billing" folder exists under the app's private files directory, through one shared
 * instance.
 */
package com.cytalor.platform.billing;

import android.content.Context;

import java.io.File;

public class CheckBillingHandler {

	private static volatile CheckBillingHandler instance;

	public static CheckBillingHandler getInstance(Context context) {
		if (instance == null) {
			synchronized (CheckBillingHandler.class) {
				if (instance == null) {
					instance = new CheckBillingHandler(context);
				}
			}
		}
		return instance;
	}

	private Context context;

	private CheckBillingHandler(Context context) {
		// Keeps the application context rather than the caller's, so the singleton holds no
		// Activity; the first caller's context fixes which app directory is used.
		this.context = context.getApplicationContext();
	}

	// 计费文件目录不存在时创建
	public void checkFileDir() {
		File dir = new File(context.getFilesDir(), "billing");
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
