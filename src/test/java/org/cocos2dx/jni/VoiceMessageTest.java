/*
 * Tests the voice calls of JniCallForCocos2dx against Robolectric's media shadows: recording into
 * a named file, measuring it, playing it and copying it. Each file's duration is told to
 * ShadowMediaPlayer because the shadows make no real audio, and the recorder and player are read
 * from the class's static fields.
 */
package org.cocos2dx.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.cocos2dx.qqhe.CCXGame;
import org.cocos2dx.qqhe.ShadowCCXGame;
import org.cocos2dx.util.FileUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCCXGame.class)
public class VoiceMessageTest {
	@Before
	public void startGame() {
		ShadowCCXGame.reset();
		Robolectric.buildActivity(CCXGame.class).setup();
		// Registers 1000 free and available blocks for /data so startRecord finds room; the first
		// test later registers zero to see recording refused.
		ShadowStatFs.registerStats("/data", 1000, 1000, 1000);
	}

	@After
	public void stopAll() {
		// stopPlayer clears the static player field, as the last test shows, so no test inherits
		// another's player.
		JniCallForCocos2dx.stopPlayer();
	}

	// A voice file as the microphone or a download would leave it, lasting ms to the decoder.
	private static File voiceFile(String name, int ms) throws IOException {
		File file = new File(FileUtil.getVoiceMsgPath() + name + ".aac");
		// Three bytes suffice: the shadows look only at the file's existence and the media info
		// registered for its path.
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(ms, 0));
		return file;
	}

	private static <T> T held(String field) {
		// Reads a private static field by name; T is unchecked and takes whatever type the call
		// site expects.
		return ReflectionHelpers.getStaticField(JniCallForCocos2dx.class, field);
	}

	@Test
	public void recordGivesLengthInWholeSeconds() throws IOException {
		JniCallForCocos2dx.startRecord();
		String name = JniCallForCocos2dx.getVoiceMsgFileName();
		ShadowMediaRecorder recorder = Shadow.extract(held("mediaRecorder"));
		File file = voiceFile(name, 1500);
		assertEquals(file.getAbsolutePath(), recorder.getOutputPath());
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());

		// 1500 ms gives 1, so the length is whole seconds with the half second dropped rather than
		// rounded up.
		assertEquals(1, JniCallForCocos2dx.stopRecord());
		assertTrue(file.exists());
		assertNull(held("mediaRecorder"));

		// no space later: nothing is recorded, and the kept file is not measured again
		ShadowStatFs.registerStats("/data", 1000, 0, 0);
		JniCallForCocos2dx.startRecord();
		assertNull(held("mediaRecorder"));
		assertEquals(-1, JniCallForCocos2dx.stopRecord());
	}

	@Test
	public void recordUnderOneSecond() throws IOException {
		JniCallForCocos2dx.startRecord();
		File file = voiceFile(JniCallForCocos2dx.getVoiceMsgFileName(), 900);
		// 900 ms is under one second, so stopRecord gives -1 and deletes the file.
		assertEquals(-1, JniCallForCocos2dx.stopRecord());
		assertFalse(file.exists());
	}

	@Test
	public void playTellsTheGameWhenItEnds() throws IOException {
		voiceFile("hello", 2000);
		JniCallForCocos2dx.playRecord("hello");
		assertTrue(VoiceMessageTest.<MediaPlayer>held("mediaPlayer").isPlaying());
		assertEquals(0, ShadowCCXGame.stopMediaAnimations);

		// Advancing 3 seconds past the end of the 2-second file lets completion run, which reports
		// once to the game and clears the player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, ShadowCCXGame.stopMediaAnimations);
		assertNull(held("mediaPlayer"));
	}

	@Test
	public void playMissingFileAndStopPlayer() throws IOException {
		JniCallForCocos2dx.playRecord("missing");
		assertNull(held("mediaPlayer"));
		assertEquals(0, ShadowCCXGame.stopMediaAnimations);

		voiceFile("hello", 5000);
		JniCallForCocos2dx.playRecord("hello");
		JniCallForCocos2dx.stopPlayer();
		assertNull(held("mediaPlayer"));
		// Stopping midway still reports the end to the game, exactly once.
		assertEquals(1, ShadowCCXGame.stopMediaAnimations);
	}

	@Test
	public void measureAndCopy() throws IOException {
		File source = voiceFile("source", 3200);
		File target = voiceFile("target", 1000);
		// The target's bytes are changed first, so equal contents after copying prove that
		// copyFile overwrote them.
		Files.write(target.toPath(), new byte[] {9, 9, 9, 9, 9, 9});
		// 3200 ms measures as 3; a name with no file gives -1.
		assertEquals(3, JniCallForCocos2dx.getVoiceMsgTimeLenth("source"));
		assertEquals(-1, JniCallForCocos2dx.getVoiceMsgTimeLenth("unreadable"));

		JniCallForCocos2dx.copyFile(source, target);
		assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(target.toPath()));
	}
}
