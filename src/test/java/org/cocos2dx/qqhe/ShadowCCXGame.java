/*
 * Replaces CCXGame's three native methods with a counter and lists that tests read. Because they
 * are static, one test's results stay until reset clears them.
 */
package org.cocos2dx.qqhe;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Records what the Java side tells the game's C++ side; tests reset it first. */
@Implements(CCXGame.class)
public class ShadowCCXGame extends ShadowActivity {
	/**
	 * A count rather than a list, since this call carries no value.
	 */
	public static int stopMediaAnimations;
	public static final List<Boolean> payResults = new ArrayList<>();
	public static final List<String> wxLoginResults = new ArrayList<>();

	@Implementation
	protected static void nativeStopMediaAnimation() {
		stopMediaAnimations++;
	}

	@Implementation
	protected static void nativePayResult(boolean result) {
		payResults.add(result);
	}

	@Implementation
	protected static void nativeWxLoginResult(String json) {
		wxLoginResults.add(json);
	}

	public static void reset() {
		stopMediaAnimations = 0;
		payResults.clear();
		wxLoginResults.clear();
	}
}
