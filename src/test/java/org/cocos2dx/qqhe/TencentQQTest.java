/*
 * Checks that a QQ SDK error reaching TencentQQ's listener shows an alert titled error with the
 * error's detail; the TencentQQ is read from the private field that CCXGame.onCreate fills.
 */
package org.cocos2dx.qqhe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.tencent.tauth.UiError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TencentQQTest {
	@Test
	public void qqErrorShowsAlertWithItsDetail() {
		CCXGame game = Robolectric.setupActivity(CCXGame.class);
		TencentQQ qq = ReflectionHelpers.getField(game, "mTencentQQ");
		// BaseUiListener is an inner class, so it is created through the TencentQQ it belongs to.
		qq.new BaseUiListener().onError(new UiError("app id not registered"));

		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("error", dialog.getTitle());
		assertEquals("app id not registered", dialog.getMessage());
	}
}
