package com.rensanor.sdk;

import android.util.Base64;

/*
 * Encodes the OAPI requests, which travel as one URL path segment: URL-safe alphabet, no line breaks.
 */
class Base64Coder {

	static String encodeArray(byte[] in) {
		// URL_SAFE uses '-' and '_' instead of '+' and '/'; '=' padding is kept.
		return Base64.encodeToString(in, Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
