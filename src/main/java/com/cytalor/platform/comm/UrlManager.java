/*
 * Builds the platform's endpoint addresses by prefixing each path with the server URL passed to
 * init.
 */
package com.cytalor.platform.comm;

import com.cytalor.platform.CytalorGameSDK;

public class UrlManager {

	public static String getFullUrl(String path) {
		if (path.startsWith("http")) {
			return path;
		}
		return CytalorGameSDK.getInstance().getServerUrl() + path;
	}

	public static String getHttpPayment() {
		return getFullUrl("/pay/samsung");
	}

	public static String getNavNew() {
		return getFullUrl("/sdk/navigation");
	}

	public static String reportInfo() {
		return getFullUrl("/sdk/report");
	}

	public static String updateLanguage() {
		return getFullUrl("/sdk/language");
	}

	public static String getNewLogout() {
		return getFullUrl("/user/logout");
	}
}
