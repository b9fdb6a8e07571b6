/*
 * Holds the QQ app id and the Cocos2dx activity passed to the constructor, which also serves as
 * the Context for alerts. BaseUiListener adapts Tencent SDK callbacks: a completed response goes
 * to doComplete, an empty hook for subclasses to override. An error shows an alert with its
 * detail, and a cancel is ignored.
 */
package org.cocos2dx.qqhe;

import android.content.Context;
import android.util.Log;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public class TencentQQ {
	private static String mAppid = "YOUR_QQ_APP_ID";
	private Context context;
	public QQAuth mQQAuth;
	private Tencent mTencent;
	private QQShare mQQShare = null;

	private Cocos2dxActivity cocosactivity;

	public TencentQQ(Cocos2dxActivity activity) {
		Log.v("xgame", "### TencentQQ");
		cocosactivity = activity;
		context = activity;
	}

	public static String getMappid() {
		return mAppid;
	}

	public class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			// The cast throws ClassCastException if the SDK completes with anything other than a
			// JSONObject.
			doComplete((JSONObject)response);
		}

		protected void doComplete(JSONObject values) {
		}

		@Override
		public void onError(UiError e) {
			com.tencent.utils.Util.showAlert(context, "error", e.errorDetail);
		}

		@Override
		public void onCancel() {
		}
	}
}
