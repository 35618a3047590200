/*
 * Stand-in for xUtils' RequestParams (com.lidroid.xutils), which no registry serves: the form
 * fields of a request, with only the member the app calls.
 */
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}
}
