/*
 * Reads one toolbar entry from JSON; optString gives "" for a missing image_url or link_url, never
 * null.
 */
package com.cytalor.platform.bean;

import org.json.JSONObject;

public class NavItemInfo {

	private String imageUrl;
	private String linkUrl;

	public NavItemInfo(JSONObject json) {
		imageUrl = json.optString("image_url");
		linkUrl = json.optString("link_url");
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
