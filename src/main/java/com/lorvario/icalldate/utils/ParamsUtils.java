/*
 * Builds xUtils RequestParams whose only body field, requestParams, carries a JSON envelope with
 * action, method and a nested params object. Each builder fills that envelope and passes it to
 * getParams to serialise.
 */
package com.lorvario.icalldate.utils;

import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsUtils {
	/**
	 * 获取客服电话的请求参数
	 * 
	 * @param action
	 *            请求的action
	 * @param type
	 *            请求的类型
	 * @return 请求参数
	 */
	public static RequestParams getKefuPhone(String action, String type) {
		JSONObject jsonObject = new JSONObject();
		JSONObject child = new JSONObject();
		try {
			child.put("type", type);
			jsonObject.put("action", action);
			jsonObject.put("method", "customer");
			jsonObject.put("params", child);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// For example, action "a" and type "1" give an envelope with action "a", method "customer"
		// and params holding type "1".
		return getParams(jsonObject);
	}

	/**
	 * 获取搜索参数
	 * 
	 * @param keyword 搜索关键字
	 * @return 请求参数
	 */
	public static RequestParams getSearchResult(String keyword) {
		JSONObject jsonObject = new JSONObject();
		JSONObject child = new JSONObject();
		try {
			// org.json drops a key put with a null value, so a null keyword sends an empty params
			// object.
			child.put("keyword", keyword);
			jsonObject.put("action", "content");
			jsonObject.put("method", "content");
			jsonObject.put("params", child);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getParams(jsonObject);
	}

	public static RequestParams getParams(JSONObject jsObject) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("requestParams", jsObject.toString());
		return params;
	}

}
