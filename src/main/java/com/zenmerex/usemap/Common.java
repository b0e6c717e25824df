/*
 * Shared state and helpers for the app: static fields hold the last push message texts and the
 * device country, and two static methods fetch a URL body as one string and hash a string to MD5
 * hex.
 */
package com.zenmerex.usemap;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Common {

	public static String c_NotiMessage = "";
	public static String c_NotiMessage2 = "";
	/**
	 * Read once at class load, so later changes to the default locale are not seen.
	 */
	public static String m_Country = Locale.getDefault().getCountry();

	/**
	 * Lines are joined without separators, and any failure is logged and yields an empty string
	 * rather than an exception.
	 */
	public static String downloadUrl(String myurl) throws IOException {
		URL url = null;
		InputStream is = null;
		HttpURLConnection con;
		BufferedReader br;
		String returnData = "";
		try {
			url = new URL(myurl);
			con = (HttpURLConnection) url.openConnection();
			con.connect();
			is = con.getInputStream();
			br = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}

			returnData = sb.toString();
			br.close();

		} catch (Exception e) {
			Log.d("Exception while downloading url", e.toString());
		} finally {
			// Covers the failure path, where br.close() was skipped; an IOException from this
			// close is the only one that escapes.
			if (is != null) {
				is.close();
			}
		}
		return returnData;
	}

	/** MD5 of the string's UTF-8 bytes as 32 lowercase hex digits. */
	public static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				// A byte of -1 masks to 255 and prints as ff, giving two digits per byte.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
