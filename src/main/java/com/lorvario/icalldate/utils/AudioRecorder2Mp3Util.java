/*
 * Records the microphone on a background thread that streams 16-bit little-endian PCM samples into
 * the raw file and tracks a loudness level. Stopping ends that loop, waits for the thread, then
 * writes the voice file as a 44-byte WAV header followed by a byte-for-byte copy of the raw file.
 * Calls go startRecording, then stopRecordingAndConvertFile, then close to release the recorder.
 * The recording flag makes a second start, or a stop without a start, return false.
 */
package com.lorvario.icalldate.utils;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 按住说话的录音: startRecording 把麦克风的声音(PCM, 16位单声道)写入 rawPath,
 * stopRecordingAndConvertFile 把它存成 getPath() 的语音文件. 这里没有MP3编码器, 文件是平台录下的PCM
 * 加上WAV头, 播放器按内容识别. cleanFile 删去录音文件: 1 原始文件, 2 语音文件, 3 两者.
 */
public class AudioRecorder2Mp3Util {
	/**
	 * Bit flags for cleanFile, so 3 (RAW | MP3) deletes both files.
	 */
	public static final int RAW = 1;
	public static final int MP3 = 2;
	private static final int SAMPLE_RATE = 8000;

	private final String rawPath;
	private final String mp3Path;
	private final String fileName;
	private AudioRecord recorder;
	private Thread thread;
	private volatile boolean recording;
	/** 最近一段录音的音量, 0 到 273 */
	private volatile int rate;

	public AudioRecorder2Mp3Util(Activity activity, String rawPath, String mp3Path, String fileName) {
		this.rawPath = rawPath;
		this.mp3Path = mp3Path;
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getPath() {
		return mp3Path;
	}

	public int getRate() {
		return rate;
	}

	public void cleanFile(int flag) {
		if ((flag & RAW) != 0) {
			new File(rawPath).delete();
		}
		if ((flag & MP3) != 0) {
			new File(mp3Path).delete();
		}
	}

	public boolean startRecording() {
		if (recording) {
			return false;
		}
		new File(rawPath).getParentFile().mkdirs();
		// At least 1600 bytes, which is 800 16-bit samples: a tenth of a second at 8000 mono
		// samples per second.
		int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 1600);
		final OutputStream out;
		try {
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size);
			out = new FileOutputStream(rawPath);
			recorder.startRecording();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		recording = true;
		// Half the byte count, since each sample takes two bytes.
		final short[] buffer = new short[size / 2];
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] bytes = new byte[buffer.length * 2];
				try {
					while (recording) {
						int n = recorder.read(buffer, 0, buffer.length);
						int peak = 0;
						for (int i = 0; i < n; i++) {
							peak = Math.max(peak, Math.abs(buffer[i]));
							// Low byte first, the byte order the WAV data chunk uses.
							bytes[2 * i] = (byte) buffer[i];
							bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
						}
						if (n > 0) {
							out.write(bytes, 0, 2 * n);
							// The loudest sample divided by 120: a full-scale peak of 32768 gives
							// 273, the top of the range.
							rate = peak / 120;
						}
					}
					// The raw stream is closed only here, after the loop sees recording turn
					// false.
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
		return true;
	}

	/** 停止录音, 把原始录音存成语音文件 */
	public boolean stopRecordingAndConvertFile() {
		if (!recording) {
			return false;
		}
		recording = false;
		try {
			// Waiting for the thread ensures the raw file is complete and closed before its length
			// is read for the header.
			thread.join();
			recorder.stop();
			File raw = new File(rawPath);
			// For example, 2 seconds of audio are 32000 bytes, giving a RIFF size of 32036 in the
			// header.
			int length = (int) raw.length();
			OutputStream out = new FileOutputStream(mp3Path);
			out.write(wavHeader(length));
			InputStream in = new FileInputStream(raw);
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Frees the recorder; startRecording builds a new one on each call.
	 */
	public void close() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	private static byte[] wavHeader(int dataLength) {
		byte[] h = new byte[44];
		System.arraycopy("RIFF".getBytes(), 0, h, 0, 4);
		putInt(h, 4, 36 + dataLength);
		System.arraycopy("WAVEfmt ".getBytes(), 0, h, 8, 8);
		putInt(h, 16, 16);
		h[20] = 1; // PCM
		h[22] = 1; // 单声道
		putInt(h, 24, SAMPLE_RATE);
		putInt(h, 28, SAMPLE_RATE * 2);
		// Block alignment is 2 bytes per frame for one 16-bit channel, matching the byte rate
		// above of 8000 × 2 = 16000.
		h[32] = 2;
		h[34] = 16;
		System.arraycopy("data".getBytes(), 0, h, 36, 4);
		putInt(h, 40, dataLength);
		return h;
	}

	private static void putInt(byte[] b, int at, int value) {
		for (int i = 0; i < 4; i++) {
			// Writes the value little-endian, the byte order WAV header fields use.
			b[at + i] = (byte) (value >> (8 * i));
		}
	}
}
