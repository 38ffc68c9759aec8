/*
 * Decodes a response body as UTF-8 text, giving null for a null response or when reading or
 * decoding throws.
 */
package com.youdao.sdk.other;

public final class HttpBodies {

	public static String readBodyAsString(HttpResponse response) {
		if (response == null) {
			return null;
		}
		String s;
		try {
			byte[] body = response.getBody();
			s = new String(body, "UTF-8");
		} catch (Exception exception) {
			s = null;
		}
		return s;
	}
}
