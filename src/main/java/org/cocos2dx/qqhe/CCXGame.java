package org.cocos2dx.qqhe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.obretix.org.wxapi.WXEntryActivity;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. Its static members are the entry points between the Java side and the
 * game's C++ side.
 */
public class CCXGame extends Cocos2dxActivity {
	public static CCXGame instance;

	private TencentQQ mTencentQQ;

	// Hands WeChat login results to the game: 5 carries the JSON with tokenUrl, 6 a failed login.
	public Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				nativeWxLoginResult(msg.obj.toString());
				break;
			case 6:
				nativeWxLoginResult(null);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("xgame", "### CCXGame.onCreate");
		instance = this;
		mTencentQQ = new TencentQQ(this);
	}

	// CMDTYPE 2: WeChat approved the login and gave its code.
	public void CallBack(Intent intent) {
		if (intent.getIntExtra("CMDTYPE", 0) == 2) {
			TencentWX.getInstance().LoginWx(intent.getStringExtra("WXCODE"));
		}
	}

	public static void startWxLogin() {
		Intent intent = new Intent(instance, WXEntryActivity.class);
		intent.putExtra("CMDTYPE", 1);
		instance.startActivity(intent);
	}

	public static native void nativeStopMediaAnimation();

	public static native void nativePayResult(boolean result);

	public static native void nativeWxLoginResult(String json);
}
