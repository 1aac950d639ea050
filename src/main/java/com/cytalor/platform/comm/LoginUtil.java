/*
 * Holds the current login session as a process-wide singleton and mirrors it into preferences. The
 * uid, token and username getters prefer in-memory values and fall back to stored ones, so stored
 * values are still read after the singleton is dropped. clientLogin hands a login JSON to
 * onUserInfoIn, which clears the cached toolbar config, releases the floating window and refetches
 * the config. It then stores the account fields and starts the billing directory check, the
 * language update and the info report. clientLogout wipes the stored account, releases the window,
 * broadcasts status 4 and discards the singleton.
 */
package com.cytalor.platform.comm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.cytalor.platform.TabActivity;
import com.cytalor.platform.billing.CheckBillingHandler;
import com.cytalor.platform.http.HttpTools;
import com.cytalor.platform.http.UpdateLanguageTask;
import com.cytalor.platform.manager.MyWindowManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil{
	
	private static LoginUtil instance;
	
	public static LoginUtil getInstance() {
		if( instance == null) {
			synchronized (LoginUtil.class) {
				if( instance == null) {
					instance = new LoginUtil();
				}
			}
		}
		return instance;
	}
	
	private String uid;
	
	private String token;
	
	private String username;
	
	private boolean isLogin = false;
	
	/**
	 * -1 is also the value cleanAccount stores for the login type.
	 */
	private int loginType = -1;
	
	/**
	 * "0" is also what setJson stores when use_3rd is absent.
	 */
	private String payType = "0";
	
	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public void setPassWord(Context context, String password) {
		PreferenceHelper.setPassword(context, password);
	}



	public void setUserName(Context context, String name) {
		this.username = name;
		PreferenceHelper.setUsername(context, name);
	}
	
	/**
	 * A null or empty in-memory uid falls through to preferences; after onDestory the new instance
	 * starts empty and reads the stored value.
	 */
	public String getUid(Context context) {
		if(!TextUtils.isEmpty(uid)) {
			return uid;
		}

		return PreferenceHelper.getUid(context);
	}
	
	private void setUid(String uid, Context context) {
		this.uid = uid;
		PreferenceHelper.setUid(context, uid);
	}

	/**
	 * For stored login type 2, the device ID is returned whatever name is stored.
	 */
	public String getUserName(Context context) {
		// 登录类型 2 使用设备ID作为用户名
		if(PreferenceHelper.getLoginType(context)==2) {
			return Tools.getDeviceID(context);
		}
		
		if(!TextUtils.isEmpty(username)) {
			return username;
		}
		return PreferenceHelper.getUsername(context);
	}

	public String getToken(Context context) {
		if(!TextUtils.isEmpty(token)) {
			return token;
		}
		return PreferenceHelper.getToken(context);
	}
	
	private void setToken(String token, Context context) {
		this.token = token;
		PreferenceHelper.setToken(context, token);
	}

	/**
	 * device_id is handled after username, so when both are present the device_id becomes the
	 * stored username and the password is cleared. A missing or JSON-null uid or token is stored
	 * as "". The type is saved before loginType is read back, so the field matches it. A
	 * JSONException leaves earlier writes in place and isLogin unchanged.
	 */
	public void setJson(JSONObject json, Context mContext) {
		LogHelp.i("LoginUtil setJson");
		try {
			setUid(json.isNull("uid") ? "" : json.getString("uid"), mContext);
			setToken(json.isNull("token") ? "" : json.getString("token"), mContext);
			setPayType(json.isNull("use_3rd") ? "0" : json.getString("use_3rd"));
			if(!json.isNull("username")) {
				setUserName(mContext, json.getString("username"));
				setPassWord(mContext, json.isNull("password") ? "" : json.getString("password"));
			}
			if(!json.isNull("device_id")) {
				setUserName(mContext, json.getString("device_id"));
				setPassWord(mContext, "");
			}
			if(!json.isNull("type")) {
				PreferenceHelper.setLoginType(mContext, json.getInt("type"));
			}
			
			setLoginType(PreferenceHelper.getLoginType(mContext));
			setLogin(true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	private LoginUtil() {
	}
	

	/**
	 * Clearing instance makes the next getInstance build a new object; code still holding the old
	 * one sees isLogin false.
	 */
	public void onDestory() {
		this.isLogin = false;
		instance = null;
	}

	public void clientLogin(Context context, JSONObject user) {
		LogHelp.i("LoginUtil clientLogin");
		// onUserInfoIn runs first, so the AppsFlyer customer id below uses the uid it just stored.
		onUserInfoIn(context, user);

		AppsFlyerLib.getInstance().setCustomerUserId(getUid(context));
		LogHelp.i("LoginUtil uid", getUid(context));
		Tools.sendStatusBroadcast(context, 0);
	}

	public void onUserInfoIn(Context mContext, JSONObject json) {
		LogHelp.i("LoginUtil onUserInfoIn");
		
		//清空工具条配置缓存
		PreferenceHelper.setNavJson(mContext,"");

		MyWindowManager windowManage = MyWindowManager.getInstance(mContext);
		windowManage.release();
		if (!PreferenceHelper.isCloseNavigationBar(mContext)) {
			FloatViewUtils.get(mContext).getConfig();
		}
		LoginUtil.getInstance().setJson(json, mContext);
		// Repeats the setLogin done in setJson, so the session is marked logged in even if setJson
		// threw partway.
		LoginUtil.getInstance().setLogin(true);

		//检查计费文件目录
		CheckBillingHandler.getInstance(mContext).checkFileDir();

		//更新语言设置
		UpdateLanguageTask updateLanguageTask = new UpdateLanguageTask(mContext);
		updateLanguageTask.execute();

		//上报数据
		reportInfo(mContext);
	}

	private void reportInfo(final Context mContext) {
		// The parameter map is built on the calling thread before the upload thread starts.
		final HashMap<String, String> map = Tools.appendParams(new HashMap<String, String>(), mContext);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpTools.httpPost(mContext, UrlManager.reportInfo(), map);
			}
		}).start();
	}

	/**
	 * 用户注销
	 */
	public void clientLogout(Context context) {
		// Preferences are wiped before onDestory, so later getters on the new instance find empty
		// stored values.
		cleanAccount(context);
		MyWindowManager windowManage = MyWindowManager.getInstance(context);
		windowManage.release();
		Tools.sendStatusBroadcast(context, 4);
		onDestory();
	}

	/**
	 * 清除本地保存的账号信息
	 */
	private void cleanAccount(Context context) {
		PreferenceHelper.setUsername(context,"");
		PreferenceHelper.setPassword(context,"");
		PreferenceHelper.setLoginType(context,-1);
		PreferenceHelper.setUid(context,"");
		PreferenceHelper.setToken(context,"");
		PreferenceHelper.setNavJson(context, "");
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	/**
	 *  用户登出
	 */
	public void logout(Context activity) {
		// Only opens TabActivity with the logout URL; no local account state is cleared here.
		Intent goLogoutPage = new Intent(activity, TabActivity.class);
		goLogoutPage.putExtra("url", UrlManager.getNewLogout());
		activity.startActivity(goLogoutPage);
	}
}
