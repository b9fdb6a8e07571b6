/*
 * Fetches a URL by GET with 10-second connect and read timeouts and treats any status but 200 as
 * failure; both that case and any exception are logged under the xgame tag.
 */
package org.cocos2dx.pay.wxpay;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WxUtil {
	// The response body, or null when the request fails.
	public static byte[] httpGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e("xgame", "### httpGet status:" + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int len;
			// Copies 1024-byte chunks until read gives -1, so an empty body yields a zero-length
			// array rather than null.
			while ((len = in.read(b)) != -1) {
				out.write(b, 0, len);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			Log.e("xgame", "### httpGet exception:" + e);
			return null;
		} finally {
			// Runs on the early null returns too, once a connection was opened.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
