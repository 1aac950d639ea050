/*
 * Sends a Samsung purchase for server verification on a background thread. doInBackground builds a
 * form map from the purchase bean, the order id, the current uid, and the game server and role. It
 * then passes the map to httpPost, which posts it URL-encoded with the stored User-Agent and
 * parses the reply as JSON. That JSON becomes the task result, and onPostExecute only hands it to
 * the superclass. Any network, status or parse failure ends as a null result.
 */
package com.cytalor.platform.billing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.avazu.lib.async.PoolAsyncTask;
import com.cytalor.platform.CytalorGameSDK;
import com.cytalor.platform.bean.SansungBean;
import com.cytalor.platform.comm.LogHelp;
import com.cytalor.platform.comm.LoginUtil;
import com.cytalor.platform.comm.PreferenceHelper;
import com.cytalor.platform.comm.Tools;
import com.cytalor.platform.comm.UrlManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校验商品信息.
 */
@SuppressLint("NewApi")
public class PaymentTask extends PoolAsyncTask<Void, Void, JSONObject> {

	/**
	 * Used for the uid, game server, role and User-Agent lookups made while the request is built
	 * and sent.
	 */
	private Context context;
	private String orderId;
	SansungBean bean;

	/**
	 * 构造函数.
	 *
	 * @param context
	 *            为android上下文参数
	 */
	public PaymentTask(Context context, String order_id, SansungBean bean) {
		this.context = context;
		this.orderId = order_id;
		this.bean = bean;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
	}

	/**
	 * Splits on commas and, for each piece containing "status", keeps the text after its first
	 * colon; the last match wins. For {"status": 200, "msg":"ok"} the piece {"status": 200 splits
	 * into {"status" and 200, giving "200". Quotes are not stripped, and the result is null when
	 * no piece matches.
	 */
	public String startJson(String result) {
		String[] strings = result.split(",");
		int length = strings.length;
		String status = null;
		for (int i = 0; i < length; i++) {
			String value = strings[i].trim();
			if (value.contains("status")) {
				status = value.split(":")[1].trim();
			}
		}
		return status;

	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		// The keys are the form field names the server receives, and HashMap sends them in no
		// fixed order.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("purchaseID", this.bean.PurchaseId);// 支付请求ID
		map.put("order_id", orderId);
		map.put("VerifyUrl", this.bean.VerifyUrl);
		map.put("paytype", "samsung");
		map.put("pay_uid", LoginUtil.getInstance().getUid(context));
		map.put("back_url", CytalorGameSDK.getInstance().getGameServer(context));
		map.put("imei", "");
		Tools.appendParams(map, context);

		// server and role are put after appendParams, so they replace any entry with the same key
		// that it added.
		map.put("server",CytalorGameSDK.getInstance().getGameServerId(context));
		map.put("role",CytalorGameSDK.getInstance().getRoleId(context));
		LogHelp.i("PaymentTask", this.bean.PurchaseId);
		Log.i("===","===========234123123=sadfsdafsdafsadfasdfasd===========");
		return httpPost(context, UrlManager.getHttpPayment(), map);

	}

	/**
	 * Returns a JSONObject only when the status is 200 and the body parses. A non-200 status, a
	 * JSONException or any exception thrown while sending leaves json null.
	 */
	public JSONObject httpPost(Context context, String url, HashMap<String, String> map) {
		Log.i("===", "Post url" + url);
		JSONObject json = null;
		HttpResponse httpResponse;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (params != null) {
			Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}

		// 发出HTTP request
		HttpPost httpRequest = new HttpPost(url);
		// A new client is made for each call, and the finally block shuts down its connection
		// manager whether or not the request succeeded.
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			LogHelp.i("User-Agent", PreferenceHelper.getUserAgent(context));
			httpRequest.setHeader("User-Agent", PreferenceHelper.getUserAgent(context));

			// The form body is encoded as UTF-8, so non-ASCII values such as a role name survive
			// the trip.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			Log.i("===","3333333333----");
			// 取得HTTP response
			httpResponse = client.execute(httpRequest);

			Log.i("===","-------------------------------");
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				LogHelp.i("result", result);
				try {
					// The body must be a JSON object; an array or plain text throws JSONException,
					// and null is returned.
					json = new JSONObject(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				LogHelp.i("httpPost-StatusCode", String.valueOf(httpResponse.getStatusLine().getStatusCode()));
			}
		} catch (Exception e) {

			Log.i("===","2222222222222222222222222222222"+e.getMessage());
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown(); // 关闭连接
		}
		return json;

	}

}
