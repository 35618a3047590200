/*
 * Wraps MediaRecorder. start makes the settings calls in the order MediaRecorder needs:
 * microphone, 3GPP container, AMR-NB encoder, a new temp file, then prepare and start. stop ends
 * and releases the recorder and then nulls it, so a second stop does nothing.
 */
package com.valriren.taojinim.util;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/** Records the microphone to a file while a call is on. */
public class AudioRecorder {
	private MediaRecorder recorder;

	public void start() throws IOException {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(File.createTempFile("record", ".3gp").getPath());
		recorder.prepare();
		recorder.start();
	}

	public void stop() throws IOException {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}
}
