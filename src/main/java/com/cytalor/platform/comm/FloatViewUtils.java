/*
 * Fetches the floating toolbar configuration from the server and applies it. getConfig starts a
 * worker thread that posts the stored version code plus common parameters, then passes the JSON
 * result to a Handler. The Handler parses it, falling back to the cached navigation JSON when the
 * result is null, the status is not 200, or parsing throws. A usable config goes to
 * MyWindowManager, is shown as the toolbar button when the user is logged in inside the app, and
 * its images are preloaded. Preferences keep the version code, navigation JSON, frame style and
 * web view color between runs.
 */
package com.cytalor.platform.comm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.avazu.lib.imageloader.widget.BasicLazyLoadImageView;
import com.cytalor.platform.CytalorGameSDK;
import com.cytalor.platform.bean.NavItemInfo;
import com.cytalor.platform.bean.Navigation;
import com.cytalor.platform.http.HttpTools;
import com.cytalor.platform.manager.MyWindowManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浮层View 工具类.
 */
public class FloatViewUtils {

	/**
	 * Marked volatile so the double-checked locking in get publishes a fully built instance.
	 */
	private static volatile FloatViewUtils instance = null;

	private Context context;
	private static final int MSG_GET_CONFIG = 10086;

	/**
	 * Only the context passed on the very first call is kept; later contexts are ignored.
	 */
	public static FloatViewUtils get(Context context) {
		if (instance == null) {
			synchronized (FloatViewUtils.class) {
				if (instance == null) {
					instance = new FloatViewUtils(context);
				}
			}
		}

		return instance;
	}

	private FloatViewUtils(Context context) {
		this.context = context;
	}

	/**
	 * new Handler() binds to the looper of the thread that builds the singleton, so get must first
	 * be called on a thread that has one, such as the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			LogHelp.i("NavService", "handleMessage");
			switch (msg.what) {
				case MSG_GET_CONFIG:
					JSONObject data = (JSONObject) msg.obj;
					Navigation info = parseToolsBarConfig(data);

					// The version is saved only when it differs from the stored one;
					// checkNavigationNew returns false for null.
					if (checkNavigationNew(info)) {
						PreferenceHelper.setVersionCode(context, info.getVersionCode());
					}

					if (info != null) {
						MyWindowManager windowManage = MyWindowManager.getInstance(context);
						windowManage.setNavigation(info);

						// Images are preloaded whenever the bar is not closed, even if the button
						// is not shown because the user is logged out or outside the app.
						if (!PreferenceHelper.isCloseNavigationBar(context)) {
							if (CytalorGameSDK.getInstance().isInMyApp(context) && LoginUtil.getInstance()
									.isLogin()) {
								// On Android O and later, the overlay is shown only if the stored
								// permission flag is set. Otherwise the SDK is asked to request
								// the permission, and no button is shown this time.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
									if (PreferenceHelper.getIsPermissionGrandted(context)) {
										LogHelp.i("NavService showTbButton");
										// 更新工具条
										windowManage.showTbButton(context, info);
									} else {
										LogHelp.i("NavService requestSystemAlertPermisssion");
										CytalorGameSDK.getInstance()
												.requestSystemAlertPermisssion();
									}
								} else {
									LogHelp.i("NavService showTbButton");
									// 更新工具条
									windowManage.showTbButton(context, info);
								}
							}

							// 预加载所有小图标
							preDownloadImgs(info);
						}
					}
					break;
			}
		}
	};

	public void getConfig() {
		if (!PreferenceHelper.isCloseNavigationBar(context)) {
			// 获取工具条配置
			fetchToolsBarConfig();
		}
	}

	/**
	 * With stored "3" and server "4", this returns true, and the handler stores "4".
	 */
	private boolean checkNavigationNew(Navigation info) {
		if (info == null) {
			return false;
		}

		String versionCode = info.getVersionCode();
		if (versionCode.equals(PreferenceHelper.getVersionCode(context))) {
			return false;
		}

		return true;
	}

	/**
	 * 获取工具条配置
	 */
	private void fetchToolsBarConfig() {
		// The network call runs off the calling thread, and the result is passed back through
		// handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<>();
				String versionCode = PreferenceHelper.getVersionCode(context);
				map.put("version_code", versionCode);
				map = Tools.appendParams(map, context);
				JSONObject result = HttpTools.httpPost(context, UrlManager.getNavNew(), map);
				// sendMessage moves the result onto the handler's thread. A null result is handled
				// by parseToolsBarConfig as a failure.
				Message msg = new Message();
				msg.what = MSG_GET_CONFIG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Returns null when nothing is cached or the cached text is not valid JSON.
	 */
	private Navigation fromCached() {
		LogHelp.i("NavService fromCached");
		Navigation navigation = null;
		String cached = PreferenceHelper.getNavJson(context);
		if (TextUtils.isEmpty(cached)) {
			return  navigation;
		}
		LogHelp.i("NavService fromCached", cached);
		try {
			JSONObject jsn = new JSONObject(cached);
			navigation = new Navigation(jsn);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return navigation;
	}

	/**
	 * 解析json，并返回一个对象
	 */
	private Navigation parseToolsBarConfig(JSONObject json) {
		Navigation navigation = null;
		if (json == null) {
			return fromCached();
		}

		try {
			LogHelp.i("NavService parseToolsBarConfig", json.toString());
			// On status 200, the web frame color, navigation JSON and frame JSON are saved; the
			// saved navigation JSON is what fromCached reads later. If navigation or frame is
			// missing, the resulting exception is caught and the cached copy is returned instead.
			if (json.optInt("status") == 200) {
				JSONObject data = json.optJSONObject("data");
				// 保存WEBVIEW背景色
				String webFrameBack = data.optString("web_frame_color");
				PreferenceHelper.setWebViewFrameColor(context, webFrameBack);
				// 工具条数据
				JSONObject navJson = data.optJSONObject("navigation");
				navigation = new Navigation(navJson);
				PreferenceHelper.setNavJson(context, navJson.toString());
				// 工具条整体框样式
				JSONObject frameJson = data.optJSONObject("frame");
				PreferenceHelper.setTitleFrame(context, frameJson.toString());
			} else {
				navigation = fromCached();
			}
		} catch (Exception e) {
			navigation = fromCached();
		}

		return navigation;
	}

	/**
	 * Starts loading the icon, the background and every item image, each through a new view that
	 * is never added to a layout.
	 */
	private void preDownloadImgs(Navigation info) {
		if (info == null) {
			return;
		}

		if (info.getNavigationIcon() != null) {
			BasicLazyLoadImageView dummy = new BasicLazyLoadImageView(context);
			dummy.requestDisplayURL(UrlManager.getFullUrl(info.getNavigationIcon().getPicUrl()));
		}
		if (info.getNavigationBg() != null) {
			BasicLazyLoadImageView dummy = new BasicLazyLoadImageView(context);
			dummy.requestDisplayURL(UrlManager.getFullUrl(info.getNavigationBg().getPicUrl()));
		}
		List<NavItemInfo> navigation = info.getNavigation();
		// Null entries in the item list are skipped.
		for (NavItemInfo item : navigation) {
			if (item != null) {
				BasicLazyLoadImageView dummy = new BasicLazyLoadImageView(context);
				dummy.requestDisplayURL(UrlManager.getFullUrl(item.getImageUrl()));
			}
		}
	}
}
