// Stand-in for the Facebook SDK's GraphResponse (not the real library): the JSON answer of a stand-in GraphRequest.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject jsonObject;

	GraphResponse(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public JSONObject getJSONObject() {
		return jsonObject;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: " + jsonObject + "}";
	}
}
