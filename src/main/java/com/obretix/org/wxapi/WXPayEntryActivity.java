/*
 * Receives WeChat payment results. onCreate and onNewIntent hand each delivered intent to the SDK,
 * which calls onResp. For a pay reply, it shows the error code in a dialog on CCXGame.instance,
 * returns to CCXGame, finishes itself and reports the outcome to native code through
 * CCXGame.nativePayResult. Requests and other reply types are ignored.
 */
package com.obretix.org.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obretix.org.R;

import org.cocos2dx.pay.wxpay.WxConstants;
import org.cocos2dx.qqhe.CCXGame;

public class WXPayEntryActivity extends Activity implements
		IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    
	private IWXAPI wx_api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("### WXEntryActivity.onCreate()");
		wx_api = WXAPIFactory.createWXAPI(this, WxConstants.APP_ID, false);
		wx_api.registerApp(WxConstants.APP_ID);				
		
		//获取启动的命令的type
		Intent intent = getIntent();
		wx_api.handleIntent(intent, this);				
		
	}

    
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
    	
    	// setIntent keeps getIntent in step with the newest delivery before that delivery is
    	// passed to the SDK.
    	setIntent(intent);
        wx_api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// Shown on the game, which this activity goes back to, as it finishes at once
			AlertDialog.Builder builder = new AlertDialog.Builder(CCXGame.instance);
			builder.setTitle("result");
			builder.setMessage(CCXGame.instance.getString(R.string.pay_result_tip,
					String.valueOf(resp.errCode)));
			builder.show();
			
			Intent intent = new Intent(WXPayEntryActivity.this, CCXGame.class);		
			WXPayEntryActivity.this.startActivity(intent);
			WXPayEntryActivity.this.finish();		
			
			
			// Only ERR_OK counts as paid, so cancel and every error code report false.
			CCXGame.nativePayResult(resp.errCode == BaseResp.ErrCode.ERR_OK);
			
		}
	}
}
