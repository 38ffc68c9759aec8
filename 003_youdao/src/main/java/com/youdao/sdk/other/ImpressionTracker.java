/*
 * Holds impression tracking URLs for a fixed endpoint and serializes them by hand into JSON with a
 * type and an imptracker array of query strings.
 */
package com.youdao.sdk.other;

import java.util.ArrayList;
import java.util.List;

public class ImpressionTracker {
	public List<String> urls = new ArrayList<String>();
	public String type = "brandImpr";
	
	public ImpressionTracker(List<String> urls) {
		super();
		this.urls = urls;
	}
	
	public String getEndpointUrl() {
		return "http://impression.sdk.example/impr";
	}
	
	public String toJson() {
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append("\"type\":");
		builder.append("\"" + type + "\",");
		
		builder.append("\"imptracker\":[");
		boolean isFirst = true;
		for (String url : urls) {
			int index = url.indexOf("?") + 1;
			if (index > 0 && index < url.length()) {
				url = url.substring(index);
			}
			if (!isFirst) {
				builder.append(",\"" + url + "\"");
			} else {
				builder.append("\"" + url + "\"");
			}
			isFirst = false;
		}
		builder.append("]}");
		return builder.toString();
	}

}
