/*
 * Holds the SDK's process-wide state in one instance that is created lazily. init stores the
 * game's Activity, the app ID and the platform server address. setGameInfo later stores the
 * game-server callback, the server ID and the role ID. UrlManager prefixes relative paths with the
 * stored server address, and Tools reads the stored app ID, so init must run before either helper
 * is used.
 */
package com.cytalor.platform;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class CytalorGameSDK {

	private static volatile CytalorGameSDK instance;

	/**
	 * Double-checked locking creates the instance at most once; the volatile field makes the fully
	 * built object visible to every thread.
	 */
	public static CytalorGameSDK getInstance() {
		if (instance == null) {
			synchronized (CytalorGameSDK.class) {
				if (instance == null) {
					instance = new CytalorGameSDK();
				}
			}
		}
		return instance;
	}

	private Activity activity;
	private String appId;
	private String serverUrl;
	/**
	 * These stay empty strings until setGameInfo runs, so readers get "" rather than null before a
	 * role is chosen.
	 */
	private String gameServer = "";
	private String gameServerId = "";
	private String roleId = "";

	private CytalorGameSDK() {
	}

	// SDK 启动: 游戏的 Activity、应用 ID 与平台服务器地址
	public void init(Activity activity, String appId, String serverUrl) {
		this.activity = activity;
		this.appId = appId;
		this.serverUrl = serverUrl;
	}

	// 玩家选好区服与角色后: 游戏服务器回调地址、区服 ID、角色 ID
	public void setGameInfo(String gameServer, String gameServerId, String roleId) {
		this.gameServer = gameServer;
		this.gameServerId = gameServerId;
		this.roleId = roleId;
	}

	public String getAppId() {
		return appId;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	/**
	 * The Context argument is ignored; the value is whatever the last setGameInfo call stored.
	 */
	public String getGameServer(Context context) {
		return gameServer;
	}

	public String getGameServerId(Context context) {
		return gameServerId;
	}

	public String getRoleId(Context context) {
		return roleId;
	}

	/**
	 * Asks the system for this process's own state and returns true only when its importance is
	 * IMPORTANCE_FOREGROUND; the context is not used.
	 */
	public boolean isInMyApp(Context context) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(info);
		return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	// 申请悬浮窗权限
	public void requestSystemAlertPermisssion() {
		// Opens the system overlay-permission screen for this package. This needs init first,
		// because activity is null until then.
		activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + activity.getPackageName())));
	}
}
