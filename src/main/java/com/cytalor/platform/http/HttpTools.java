/*
 * Sends a form POST through PaymentTask's httpPost, on a throwaway task built with a null order
 * and a null purchase, and returns that method's result.
 */
package com.cytalor.platform.http;

import android.content.Context;

import com.cytalor.platform.billing.PaymentTask;

import java.util.HashMap;

import org.json.JSONObject;

public class HttpTools {

	// 表单 POST, 与 PaymentTask.httpPost 相同
	public static JSONObject httpPost(Context context, String url, HashMap<String, String> map) {
		return new PaymentTask(context, null, null).httpPost(context, url, map);
	}
}
