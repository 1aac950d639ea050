/*
 * Parses the toolbar configuration JSON into a version code, an optional icon picture, an optional
 * background picture and a list of NavItemInfo entries. MyWindowManager shows the icon on its
 * button and opens the first entry's link when the button is clicked.
 */
package com.cytalor.platform.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 工具条配置
public class Navigation {

	public static class Pic {
		private String picUrl;

		Pic(JSONObject json) {
			picUrl = json.optString("pic_url");
		}

		public String getPicUrl() {
			return picUrl;
		}
	}

	private String versionCode;
	private Pic navigationIcon;
	private Pic navigationBg;
	private List<NavItemInfo> navigation = new ArrayList<NavItemInfo>();

	public Navigation(JSONObject json) {
		versionCode = json.optString("version_code");
		JSONObject icon = json.optJSONObject("navigation_icon");
		// A missing or non-object navigation_icon leaves this field null, so callers must check it
		// before calling getPicUrl; the same holds for navigation_bg.
		navigationIcon = icon == null ? null : new Pic(icon);
		JSONObject bg = json.optJSONObject("navigation_bg");
		navigationBg = bg == null ? null : new Pic(bg);
		JSONArray items = json.optJSONArray("navigation");
		// A missing navigation array leaves the list empty rather than null.
		for (int i = 0; items != null && i < items.length(); i++) {
			navigation.add(new NavItemInfo(items.optJSONObject(i)));
		}
	}

	public String getVersionCode() {
		return versionCode;
	}

	public Pic getNavigationIcon() {
		return navigationIcon;
	}

	public Pic getNavigationBg() {
		return navigationBg;
	}

	public List<NavItemInfo> getNavigation() {
		return navigation;
	}
}
