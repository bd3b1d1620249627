package com.fenbevel.xcapp;

import java.io.File;
import java.io.IOException;

import android.media.MediaRecorder;

import com.fenbevel.util.PubUrl;

/**
 * 录音：按住说话时从麦克风录到 PubUrl.BasePath/voice/ 下的新文件，松开时停止。
 * 录音交给系统的 MediaRecorder；它没有 MP3 编码器，文件是 MPEG-4 封装的 AAC（.m4a），
 * MediaPlayer 可以直接播放。
 */
public class Mp3Recorder {

	/** 音量换算的基准振幅 */
	private static final double BASE = 100;

	private MediaRecorder mRecorder;

	private File mFile;

	public Mp3Recorder() {
	}

	/**
	 * 开始录音，每次录到一个新文件。
	 */
	public void startRecording() throws IOException {
		release();
		File dir = new File(PubUrl.BasePath + "voice/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mFile = new File(dir, System.currentTimeMillis() + ".m4a");
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(mFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (RuntimeException e) {
			// 没有麦克风或没有录音权限时，按录音失败处理
			recorder.release();
			throw new IOException("录音失败", e);
		} catch (IOException e) {
			recorder.release();
			throw e;
		}
		mRecorder = recorder;
	}

	/**
	 * 停止录音。录音太短、没有有效数据时删除文件。
	 */
	public void stopRecording() throws IOException {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			if (mFile != null) {
				mFile.delete();
			}
		}
		release();
	}

	/** 本次录音的文件 */
	public File getMp3File() {
		return mFile;
	}

	/**
	 * 当前音量（分贝），没有在录音时为 0。
	 */
	public double getVolumus() {
		if (mRecorder == null) {
			return 0;
		}
		try {
			double ratio = mRecorder.getMaxAmplitude() / BASE;
			return ratio > 1 ? 20 * Math.log10(ratio) : 0;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private void release() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}
}
