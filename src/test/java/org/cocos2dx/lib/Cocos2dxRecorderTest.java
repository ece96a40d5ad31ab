package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		Thread.sleep(30);
		assertTrue(recorder.stopRecorder() >= 30);
		assertFalse(recorder.isRecording());
	}
}
