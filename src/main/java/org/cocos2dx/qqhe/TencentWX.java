/*
 * Runs WeChat OAuth requests off the UI thread with AsyncTasks and reports the results to the game
 * through CCXGame's handler. LoginWx stores an authorization code in WxConstants and starts
 * GetAccessTokenTask, and LoginWxByRefreshToken stores a refresh token and starts
 * GetRefreshTokenTask. Each task builds a URL in doInBackground, fetches it with WxUtil.httpGet
 * and parses the body into TokenResult, whose static fields keep the token, openid and profile
 * across tasks. Back on the main thread, onPostExecute sends message 5 with a JSON payload on
 * success, and on failure shows a toast or sends message 6.
 */
package org.cocos2dx.qqhe;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.obretix.org.R;

import org.cocos2dx.pay.wxpay.WxConstants;
import org.cocos2dx.pay.wxpay.WxUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentWX {
	private static final String TAG = "org.cocos2dx.pay.WXPay";
	/**
	 * Read once, when TencentWX is first initialized, so CCXGame.instance must already be set by
	 * then; a later replacement of that instance is not seen here.
	 */
	private static CCXGame ccxgame = CCXGame.instance;

	/**
	 * The JVM initializes this holder only on the first getInstance call and only once, so exactly
	 * one TencentWX is created even if the first calls happen at the same time.
	 */
	private static class SingletonHolder {
		public static final TencentWX instance = new TencentWX();
	}

	public static TencentWX getInstance() {
		return SingletonHolder.instance;
	}

	public void LoginWx(String code) {
		// The task reads WxConstants.CODE only when doInBackground runs, so the code must be
		// stored before execute.
		WxConstants.CODE = code;
		new GetAccessTokenTask().execute();
	}

	public void LoginWxByRefreshToken(String Refresh_Token) {
		WxConstants.Refresh_Token = Refresh_Token;
		new GetRefreshTokenTask().execute();
	}

	/**
	 * ERR_OTHER is the starting value. ERR_HTTP means an empty or missing response, ERR_JSON means
	 * a parse failure or a nonzero errcode, and ERR_OK means the body parsed without an error
	 * code.
	 */
	private enum LocalRetCode {
		ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER,
	}

	/**
	 * The static fields are shared by every instance and task, so one task's results are visible
	 * to the next. Only errCode, errMsg and localRetCode belong to a single request.
	 */
	private static class TokenResult {
		private static final String TAG = "MicroMsg.SDK.Activity.TokenResult";
		public static String accessToken;
		public static int expiresIn; // token expire time
		public static long tokebegintime = 0;
		public static String refreshToken;
		public static String openID = "";
		public static String unionID = "";
		public static String nickName = "";
		public static String headimgurl = "";
		public static String sex = "";

		public int errCode;
		public String errMsg;
		public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;

		/**
		 * Each key is copied only when present, so a response without, say, nickname leaves the
		 * previous static value in place. If access_token is present but expires_in is missing,
		 * getInt throws. The result becomes ERR_JSON, and any field already assigned keeps its new
		 * value.
		 */
		public void parseFrom(String content) {
			if ((content != null) && (content.length() > 0)) {
				try {
					JSONObject json = new JSONObject(content);
					if (json.has("access_token")) {
						TokenResult.accessToken = json.getString("access_token");
						TokenResult.expiresIn = json.getInt("expires_in");
						TokenResult.refreshToken = json.getString("refresh_token");
						// Also copied into WxConstants, because GetRefreshTokenTask builds its URL
						// from that field.
						WxConstants.Refresh_Token = json.getString("refresh_token");
						System.out.println("refreshToken received");
					}
					if (json.has("openid")) {
						TokenResult.openID = json.getString("openid");
					}

					System.out.println("TokenResult.openID = " + openID);

					if (json.has("unionid")) {
						TokenResult.unionID = json.getString("unionid");
						System.out.println("TokenResult.unionID = " + unionID);
					}

					if (json.has("nickname")) {
						TokenResult.nickName = json.getString("nickname");
					}
					// Any body that parses as JSON is marked OK here, before the error check below
					// can lower it.
					this.localRetCode = LocalRetCode.ERR_OK;

					if (json.has("headimgurl")) {
						TokenResult.headimgurl = json.getString("headimgurl");
					}
					if (json.has("sex")) {
						TokenResult.sex = json.getString("sex");
					}

					// A body such as {"errcode":40029,"errmsg":"invalid code"} gives errCode 40029
					// and ERR_JSON, while errcode 0 keeps ERR_OK.
					if (json.has("errcode")) {
						this.errCode = json.getInt("errcode");
						this.errMsg = json.getString("errmsg");
						if (json.getInt("errcode") != 0)
							this.localRetCode = LocalRetCode.ERR_JSON;
					}
				} catch (Exception e) {
					this.localRetCode = LocalRetCode.ERR_JSON;
				}
			} else {
				Log.e(TAG, "parseFrom fail, content is null");
				this.localRetCode = LocalRetCode.ERR_JSON;
			}
		}
	}

	private class GetAccessTokenTask extends AsyncTask<Void, Void, TokenResult> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(TokenResult result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result.localRetCode == LocalRetCode.ERR_OK) {
				Log.d(TAG, "onPostExecute, accessToken received");
				// openID starts empty and is only overwritten when a response carries openid, so
				// this check passes as long as any earlier response set it.
				if (!TokenResult.openID.equals("")) {
					JSONObject json = new JSONObject();
					try {
						// The payload is a userinfo URL built from the stored token and openid. It
						// is not fetched here; it is left for the handler's receiver to use.
						String tokenUrl = String
								.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
										TokenResult.accessToken, TokenResult.openID);
						json.put("tokenUrl", tokenUrl);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = 5;
					msg.obj = json;
					ccxgame.mHandler.sendMessage(msg);
				}
			} else {
				// The enum name, for example ERR_HTTP, is formatted into the get_access_token_fail
				// string resource.
				Toast.makeText(
						ccxgame,
						ccxgame.getString(R.string.get_access_token_fail,
								result.localRetCode.name()), Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		protected TokenResult doInBackground(Void... params) {
			TokenResult result = new TokenResult();
			String url = String
					.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
							WxConstants.APP_ID, WxConstants.SECRET, WxConstants.CODE);
			Log.d(TAG, "get access token");

			// A null or empty body counts as ERR_HTTP and never reaches parseFrom.
			byte[] buf = WxUtil.httpGet(url);
			if ((buf != null) && (buf.length != 0)) {
				// Decodes with the platform default charset, which is UTF-8 on Android.
				String content = new String(buf);
				result.parseFrom(content);
			} else {
				result.localRetCode = LocalRetCode.ERR_HTTP;
			}
			return result;
		}
	}

	private class GetRefreshTokenTask extends
			AsyncTask<Void, Void, TokenResult> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(TokenResult result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result.localRetCode == LocalRetCode.ERR_OK) {
				Log.d(TAG, "GetRefreshTokenTask onPostExecute, accessToken received");
				if (!TokenResult.openID.equals("")) {
					JSONObject json = new JSONObject();
					try {
						String tokenUrl = String
								.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
										TokenResult.accessToken, TokenResult.openID);
						json.put("tokenUrl", tokenUrl);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = 5;
					msg.obj = json;
					ccxgame.mHandler.sendMessage(msg);
				} else {
					Log.d(TAG,
							"GetRefreshTokenTask onPostExecute, openID empty");
				}
			} else {
				// A failed refresh sends message 6 with no payload instead of showing a toast, so
				// the game side decides what to do next.
				Message msg = new Message();
				msg.what = 6;
				ccxgame.mHandler.sendMessage(msg);
			}
		}

		@Override
		protected TokenResult doInBackground(Void... params) {
			TokenResult result = new TokenResult();
			String url = String
					.format("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s",
							WxConstants.APP_ID, WxConstants.Refresh_Token);

			byte[] buf = WxUtil.httpGet(url);
			if ((buf != null) && (buf.length != 0)) {
				String content = new String(buf);
				result.parseFrom(content);
			} else {
				result.localRetCode = LocalRetCode.ERR_HTTP;
			}
			return result;
		}
	}

	/**
	 * Parses the userinfo response into the TokenResult passed as its first argument, so execute
	 * must be given at least one element or params[0] throws.
	 */
	private class GetUserInfoTask extends
			AsyncTask<TokenResult, Void, TokenResult> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(TokenResult result) {
			System.out.println("onPostExecute");
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result.localRetCode == LocalRetCode.ERR_OK) {
				// Profile data is sent only when the response filled nickName.
				if (!TokenResult.nickName.equals("")) {
					JSONObject json = new JSONObject();
					try {
						json.put("unionid", TokenResult.unionID);
						json.put("nickname", TokenResult.nickName);
						json.put("headimgurl", TokenResult.headimgurl);
						json.put("sex", TokenResult.sex);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = 5;
					msg.obj = json;
					ccxgame.mHandler.sendMessage(msg);
				}
				// Clearing nickName means a later run reports only if its own response carries a
				// nickname again.
				TokenResult.nickName = "";
			} else {
				Toast.makeText(
						ccxgame,
						ccxgame.getString(R.string.get_access_token_fail,
								result.localRetCode.name()), Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		protected TokenResult doInBackground(TokenResult... params) {
			TokenResult result = params[0];
			String url = String
					.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
							TokenResult.accessToken, TokenResult.openID);
			Log.d(TAG, "get user info");
			byte[] buf = WxUtil.httpGet(url);
			if ((buf != null) && (buf.length != 0)) {
				String content = new String(buf);
				result.parseFrom(content);
			} else {
				result.localRetCode = LocalRetCode.ERR_HTTP;
			}
			return result;
		}
	}
}
