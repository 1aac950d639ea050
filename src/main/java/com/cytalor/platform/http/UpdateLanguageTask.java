/*
 * Runs on a background thread and posts the common request fields from Tools.appendParams,
 * including the device language, to the platform's language endpoint. doInBackground returns the
 * server's JSON answer, and no onPostExecute here acts on it.
 */
package com.cytalor.platform.http;

import android.content.Context;

import com.avazu.lib.async.PoolAsyncTask;
import com.cytalor.platform.comm.Tools;
import com.cytalor.platform.comm.UrlManager;

import java.util.HashMap;

import org.json.JSONObject;

// 更新语言设置
public class UpdateLanguageTask extends PoolAsyncTask<Void, Void, JSONObject> {

	private Context context;

	public UpdateLanguageTask(Context context) {
		this.context = context;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		HashMap<String, String> map = Tools.appendParams(new HashMap<String, String>(), context);
		return HttpTools.httpPost(context, UrlManager.updateLanguage(), map);
	}
}
