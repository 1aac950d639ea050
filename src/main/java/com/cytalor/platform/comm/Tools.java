/*
 * Gathers the identifying values sent with each platform request and sends the SDK's status
 * broadcast to the game. appendParams fills the caller's map with account, app, device and locale
 * fields. It reads the account through LoginUtil and the app ID from the CytalorGameSDK singleton.
 */
package com.cytalor.platform.comm;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.cytalor.platform.CytalorGameSDK;

import java.util.HashMap;
import java.util.Locale;

public class Tools {

	// 游戏接收 SDK 状态的广播, 状态码在 "status" 中
	public static final String ACTION_STATUS = "com.cytalor.platform.STATUS";

	/**
	 * The context is not used; this returns whatever init stored, or null before init.
	 */
	public static String getAppId(Context context) {
		return CytalorGameSDK.getInstance().getAppId();
	}

	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * Writes into the given map and returns that same map, overwriting any existing keys of these
	 * names. type comes from PreferenceHelper, so it is "-1" until a login type is stored.
	 */
	public static HashMap<String, String> appendParams(HashMap<String, String> map, Context context) {
		map.put("uid", LoginUtil.getInstance().getUid(context));
		map.put("token", LoginUtil.getInstance().getToken(context));
		map.put("app_id", getAppId(context));
		map.put("type", String.valueOf(PreferenceHelper.getLoginType(context)));
		map.put("device_id", getDeviceID(context));
		map.put("language", getLanguage());
		map.put("os_version", getOsVersion());
		map.put("manufacturer", getManufacturer());
		map.put("sdkVersion", "3.1.5.0");
		return map;
	}

	public static void sendStatusBroadcast(Context context, int status) {
		Intent intent = new Intent(ACTION_STATUS);
		intent.setPackage(context.getPackageName());
		intent.putExtra("status", status);
		context.sendBroadcast(intent);
	}
}
