/*
 * Tests how the app handles WeChat's payment reply. WXPayEntryActivity shows the error code in a
 * dialog, reports success or failure to the game through the shadowed native call, reopens the
 * game's activity and finishes. WXEntryActivity shows its own, differently worded dialog for the
 * same kind of reply.
 */
package com.obretix.org.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obretix.org.R;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.Arrays;

import org.cocos2dx.qqhe.CCXGame;
import org.cocos2dx.qqhe.ShadowCCXGame;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCCXGame.class)
public class WxPayReplyTest {
	private CCXGame game;

	@Before
	public void startGame() {
		// Cleared first because the shadow's recorded calls are static and would otherwise carry
		// over from an earlier test.
		ShadowCCXGame.reset();
		game = Robolectric.setupActivity(CCXGame.class);
	}

	private static PayResp payReply(int errCode) {
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		return resp;
	}

	@Test
	public void payReplyShowsResultAndTellsTheGame() {
		// Code 0 must reach the game as true and -2 as false; the list check after the loop
		// confirms both calls in this order.
		for (int errCode : new int[] {0, -2}) {
			WXPayEntryActivity entry = Robolectric.setupActivity(WXPayEntryActivity.class);
			entry.onResp(payReply(errCode));
			ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("result", dialog.getTitle());
			assertEquals(game.getString(R.string.pay_result_tip, String.valueOf(errCode)), dialog.getMessage());
			assertEquals(CCXGame.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
			assertTrue(entry.isFinishing());
		}
		assertEquals(Arrays.asList(true, false), ShadowCCXGame.payResults);
	}

	@Test
	public void entryActivityShowsItsPayDialog() {
		Robolectric.setupActivity(WXEntryActivity.class).onResp(payReply(-1));
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(game.getString(R.string.app_tip), dialog.getTitle());
		assertEquals(game.getString(R.string.pay_result_callback_msg, "-1"), dialog.getMessage());
	}
}
