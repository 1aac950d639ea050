// Stand-in for AppsFlyer's ad-attribution SDK (served only as an AAR): keeps the customer user id.
package com.appsflyer;

public class AppsFlyerLib {

	private static final AppsFlyerLib instance = new AppsFlyerLib();

	private String customerUserId;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void setCustomerUserId(String id) {
		customerUserId = id;
	}

	public String getCustomerUserId() {
		return customerUserId;
	}
}
