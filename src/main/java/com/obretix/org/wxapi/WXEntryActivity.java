/*
 * Receives replies from the WeChat SDK for this app. When started with CMDTYPE 1, it sends an
 * authorization request, and onResp later turns the SDK's reply into an Intent for CCXGame. The
 * SDK handle is created and registered in onCreate before handleIntent passes any reply to onReq
 * or onResp, and onNewIntent passes on later deliveries the same way. A successful auth reply
 * whose state matches the one set in loginInWx adds CMDTYPE 2 and WXCODE to the intent, and a pay
 * reply shows its error code in a dialog. Every reply ends with CCXGame started again, this
 * activity finished and CCXGame.instance.CallBack called.
 */
package com.obretix.org.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obretix.org.R;

import org.cocos2dx.pay.wxpay.WxConstants;
import org.cocos2dx.qqhe.CCXGame;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	private IWXAPI wx_api;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("### WXEntryActivity.onCreate()");
		wx_api = WXAPIFactory.createWXAPI(this, WxConstants.APP_ID, false);
		wx_api.registerApp(WxConstants.APP_ID);				
		//获取启动的命令的type
		Intent intent = getIntent();
		wx_api.handleIntent(intent, this);		
		// A missing CMDTYPE gives 0, which falls to the default branch and does nothing.
		int type = intent.getIntExtra("CMDTYPE", 0);				
		
		switch (type) {
		case 1:	//发起微信认证
			loginInWx();			
			break;

		default:
			
			break;
		}			
				
		
	}
    
	public void loginInWx() {
		SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // onResp forwards the code only when the returned state ends with this value.
        req.state = "zyl_wx_sdk";
        wx_api.sendReq(req);
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
                
        setIntent(intent);
        wx_api.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) {
		System.out.print("resp-re--:");
	}

	@Override
	public void onResp(BaseResp resp) {
		System.out.println("onResp(BaseResp resp)");
		Intent intent = new Intent(WXEntryActivity.this, CCXGame.class);		
		
		// Cancel and deny replies, and auth replies whose state does not match, reach CCXGame with
		// no CMDTYPE or WXCODE extras.
		if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			if(resp.errCode == BaseResp.ErrCode.ERR_OK) {
					SendAuth.Resp auresp = (SendAuth.Resp) resp;
					if(auresp.state.endsWith("zyl_wx_sdk")) {						
						//成功获取到了微信用户授权,切回到CCXGame,并触发这个事件	
						intent.putExtra("CMDTYPE", 2);
						intent.putExtra("WXCODE", auresp.code);
					}
			}else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				//用户取消
			}else if(resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
				//用户拒绝认证
			}
		} else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// Shown on the game, which this activity goes back to, as it finishes at once
			AlertDialog.Builder builder = new AlertDialog.Builder(CCXGame.instance);
			builder.setTitle(R.string.app_tip);
			builder.setMessage(getString(R.string.pay_result_callback_msg,
					String.valueOf(resp.errCode)));
			builder.show();
		}		
		WXEntryActivity.this.startActivity(intent);
		WXEntryActivity.this.finish();		
		//以下方法为模拟跳转到了CCXGame
		CCXGame.instance.CallBack(intent);
	}
	
}
