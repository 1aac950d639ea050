/*
 * Stores the signed-in account and the toolbar settings as key-value pairs in one private
 * SharedPreferences file named cytalor_platform, looked up by name on every call. String getters
 * return "" for a key that was never written, getLoginType returns -1 and isCloseNavigationBar
 * returns false. Writes use apply, so they reach memory at once and disk later; a get right after
 * a set in the same process sees the new value.
 */
package com.cytalor.platform.comm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

public class PreferenceHelper {

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences("cytalor_platform", Context.MODE_PRIVATE);
	}

	private static String get(Context context, String key) {
		// Because the default is "", callers cannot tell a stored empty string from a missing key.
		return sp(context).getString(key, "");
	}

	private static void set(Context context, String key, String value) {
		sp(context).edit().putString(key, value).apply();
	}

	public static String getUid(Context context) {
		return get(context, "uid");
	}

	public static void setUid(Context context, String uid) {
		set(context, "uid", uid);
	}

	public static String getToken(Context context) {
		return get(context, "token");
	}

	public static void setToken(Context context, String token) {
		set(context, "token", token);
	}

	public static String getUsername(Context context) {
		return get(context, "username");
	}

	public static void setUsername(Context context, String username) {
		set(context, "username", username);
	}

	public static void setPassword(Context context, String password) {
		set(context, "password", password);
	}

	/**
	 * -1 means no login type has been stored; Tools.appendParams then sends it as the text "-1".
	 */
	public static int getLoginType(Context context) {
		return sp(context).getInt("login_type", -1);
	}

	public static void setLoginType(Context context, int type) {
		sp(context).edit().putInt("login_type", type).apply();
	}

	public static String getNavJson(Context context) {
		return get(context, "nav_json");
	}

	public static void setNavJson(Context context, String json) {
		set(context, "nav_json", json);
	}

	public static String getVersionCode(Context context) {
		return get(context, "version_code");
	}

	public static void setVersionCode(Context context, String versionCode) {
		set(context, "version_code", versionCode);
	}

	public static void setWebViewFrameColor(Context context, String color) {
		set(context, "web_frame_color", color);
	}

	public static void setTitleFrame(Context context, String frame) {
		set(context, "title_frame", frame);
	}

	public static boolean isCloseNavigationBar(Context context) {
		return sp(context).getBoolean("close_navigation_bar", false);
	}

	public static String getUserAgent(Context context) {
		return get(context, "user_agent");
	}

	// 悬浮窗权限
	public static boolean getIsPermissionGrandted(Context context) {
		// Below Android 6.0 (M) overlays need no runtime grant, so this returns true without
		// asking; from M on it asks Settings.canDrawOverlays.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
	}
}
