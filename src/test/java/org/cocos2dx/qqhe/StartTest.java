/*
 * Follows the app's start without naming its classes. It resolves the launcher activity through
 * the package manager, clicks the first view in its content, builds whatever activity that click
 * started, and checks that the launcher finished and that CCXGame.instance holds the started
 * activity.
 */
package org.cocos2dx.qqhe;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the manifest's launcher, its button pressed, the game running. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherButtonStartsTheGame() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity update = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		System.out.println("### started " + update.getClass().getName());

		ViewGroup content = update.findViewById(android.R.id.content);
		// performClick returns true only when a click listener ran, so this also checks that the
		// button is wired.
		assertTrue(content.getChildAt(0).performClick());
		Intent next = shadowOf(update).getNextStartedActivity();
		Activity game = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		System.out.println("### started " + game.getClass().getName());

		assertTrue(update.isFinishing());
		assertSame(game, CCXGame.instance);
	}
}
