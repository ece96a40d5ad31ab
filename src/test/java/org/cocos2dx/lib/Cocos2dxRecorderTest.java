/*
 * Tests Cocos2dxRecorder under Robolectric. A .mp3 path must not start recording, and stopRecorder
 * then gives 0. An .amr path records, and stopRecorder returns at least the elapsed milliseconds.
 * A shadow whose stop() throws checks that the failure still clears the recording state and the
 * power reading. Arguments 1 and 2 must select AMR wideband at 12650 bit/s, which is read from the
 * private recorder through reflection.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaRecorder;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/** 录音：只录.amr，停止时返回时长 */
@RunWith(RobolectricTestRunner.class)
public class Cocos2dxRecorderTest {

	@Test
	public void recordsAmrAndRefusesOtherTypes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Cocos2dxRecorder recorder = new Cocos2dxRecorder(app);
		recorder.startRecorder(new File(app.getCacheDir(), "voice.mp3").getPath(), 0, 0);
		assertFalse(recorder.isRecording());
		assertEquals(0, recorder.stopRecorder());

		recorder.startRecorder(new File(app.getCacheDir(), "voice.amr").getPath(), 0, 0);
		assertTrue(recorder.isRecording());
		// Sleeping 30 ms means a duration counted in milliseconds from start must be at least 30.
		Thread.sleep(30);
		assertTrue(recorder.stopRecorder() >= 30);
		assertFalse(recorder.isRecording());
	}

	/** 录音太短时，真机的MediaRecorder.stop()抛异常 */
	@Implements(MediaRecorder.class)
	public static class ShadowTooShortRecorder extends ShadowMediaRecorder {
		@Implementation
		protected void stop() {
			throw new RuntimeException("stop failed");
		}
	}

	@Test
	@Config(shadows = ShadowTooShortRecorder.class)
	public void failedStopEndsRecording() {
		Application app = RuntimeEnvironment.getApplication();
		Cocos2dxRecorder recorder = new Cocos2dxRecorder(app);
		recorder.startRecorder(new File(app.getCacheDir(), "voice.amr").getPath(), 0, 0);
		// Even though stop() throws, stopRecorder is expected to return 0 instead of passing the
		// exception on.
		assertEquals(0, recorder.stopRecorder());
		assertFalse(recorder.isRecording());
		assertEquals(0, recorder.getPowerForRecord());
	}

	@Test
	public void wideBandTypeRecordsWideBand() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Cocos2dxRecorder recorder = new Cocos2dxRecorder(app);
		// mMediaRecorder is private, so reflection is used to reach it; renaming that field breaks
		// this test.
		Field field = Cocos2dxRecorder.class.getDeclaredField("mMediaRecorder");
		field.setAccessible(true);
		recorder.startRecorder(new File(app.getCacheDir(), "voice.amr").getPath(), 1, 2); // 宽带
		ShadowMediaRecorder wb = shadowOf((MediaRecorder) field.get(recorder));
		assertEquals(MediaRecorder.OutputFormat.AMR_WB, wb.getOutputFormat());
		assertEquals(MediaRecorder.AudioEncoder.AMR_WB, wb.getAudioEncoder());
		assertEquals(12650, wb.getAudioEncodingBitRate());
	}
}
