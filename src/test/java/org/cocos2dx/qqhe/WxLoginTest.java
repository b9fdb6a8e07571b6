package org.cocos2dx.qqhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.obretix.org.R;
import com.obretix.org.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.weixin.WxAuthServer;

import java.util.Collections;

import org.cocos2dx.pay.wxpay.WxConstants;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCCXGame.class)
public class WxLoginTest {
	private WxAuthServer server;
	private CCXGame game;

	@Before
	public void startGameAndServer() throws Exception {
		ShadowCCXGame.reset();
		// Runs each AsyncTask on the calling thread, so the HTTP request completes inside the call
		// that starts it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The server rejects requests whose app id differs from this one.
		server = WxAuthServer.start(WxConstants.APP_ID);
		game = Robolectric.buildActivity(CCXGame.class).setup().get();
	}

	@After
	public void stopServer() {
		// Stopped after each test so the next one can bind port 443 again.
		server.stop();
	}

	// WeChat's reply to the auth request, handed to a WXEntryActivity.
	private static void reply(WXEntryActivity entry, int errCode, String state, String code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.state = state;
		resp.code = code;
		entry.onResp(resp);
		// Idling delivers the handler messages that pass the result to the game.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WXEntryActivity entry() {
		return Robolectric.buildActivity(WXEntryActivity.class).setup().get();
	}

	// The tokenUrl of the game's login result at index, checked against what the server issued.
	private Uri loginResult(int index) throws Exception {
		Uri tokenUrl = Uri.parse(new JSONObject(ShadowCCXGame.wxLoginResults.get(index)).getString("tokenUrl"));
		assertNotNull(tokenUrl.getQueryParameter("openid"));
		// A token the server never issued maps to null here, and a mismatched one maps to another
		// openid, so either fails.
		assertEquals(server.openIdOf(tokenUrl.getQueryParameter("access_token")),
				tokenUrl.getQueryParameter("openid"));
		return tokenUrl;
	}

	@Test
	public void loginGivesTheGameTheIssuedToken() throws Exception {
		CCXGame.startWxLogin();
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		Intent toWeChat = shadowOf(entry).getNextStartedActivity();
		assertEquals("snsapi_userinfo", toWeChat.getStringExtra("_wxapi_sendauth_req_scope"));
		assertEquals("zyl_wx_sdk", toWeChat.getStringExtra("_wxapi_sendauth_req_state"));

		reply(entry, BaseResp.ErrCode.ERR_OK, "zyl_wx_sdk", "code-1");
		assertEquals(1, ShadowCCXGame.wxLoginResults.size());
		loginResult(0);
	}

	@Test
	public void loginByRefreshTokenGivesANewAccessToken() throws Exception {
		// The first login leaves its refresh token in WxConstants.Refresh_Token, which the second
		// login reuses.
		reply(entry(), BaseResp.ErrCode.ERR_OK, "zyl_wx_sdk", "code-2");
		TencentWX.getInstance().LoginWxByRefreshToken(WxConstants.Refresh_Token);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, ShadowCCXGame.wxLoginResults.size());
		// Refreshing keeps the openid but gets a new access token.
		assertEquals(loginResult(0).getQueryParameter("openid"), loginResult(1).getQueryParameter("openid"));
		assertNotEquals(loginResult(0).getQueryParameter("access_token"),
				loginResult(1).getQueryParameter("access_token"));
	}

	@Test
	public void refusedOrUnmatchedRepliesAndUnissuedRefreshToken() {
		// An empty code ends in a toast naming ERR_JSON, with no result for the game.
		reply(entry(), BaseResp.ErrCode.ERR_OK, "zyl_wx_sdk", "");
		assertEquals(game.getString(R.string.get_access_token_fail, "ERR_JSON"),
				ShadowToast.getTextOfLatestToast());
		// A reply whose state differs from the request's is ignored, and so is a cancelled one;
		// the result list stays empty.
		reply(entry(), BaseResp.ErrCode.ERR_OK, "another_app", "code-3");
		reply(entry(), BaseResp.ErrCode.ERR_USER_CANCEL, "zyl_wx_sdk", null);
		assertTrue(ShadowCCXGame.wxLoginResults.isEmpty());

		// A refresh token the server never issued gives the game exactly one null, the handler's
		// failure result.
		TencentWX.getInstance().LoginWxByRefreshToken("not-issued");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList(null), ShadowCCXGame.wxLoginResults);
	}
}
