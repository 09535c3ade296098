/*
 * Records microphone audio as AMR narrow-band into a fixed temp.amr file under the external files
 * directory, then on stop reads the whole file and passes its bytes to the native layer. start()
 * must be called before stop(). start() first releases any recorder still held, so a second
 * start() restarts recording and overwrites the file.
 */
package com.norlavex.manager.bean;

import android.media.MediaRecorder;

import com.norlavex.manager.natives.AGMNativeHelper;
import com.norlavex.support.components.EglsBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AGMAudioRecorder {

	private MediaRecorder mMediaRecorder;
	String audioFilePath;

	/**
	 * Any earlier temp.amr is deleted so each recording starts from an empty file. The recorder is
	 * set up in the order source, format, encoder, output file, prepare, start, which
	 * MediaRecorder requires.
	 */
	public void start() throws IOException {
		release();
		File fileDir = new File(EglsBase.externalFileDir);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		audioFilePath = EglsBase.externalFileDir + File.separator + "temp.amr";
		File audioFile = new File(audioFilePath);
		if (audioFile.exists()) {
			audioFile.delete();
		}
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mMediaRecorder.setOutputFile(audioFilePath);
		mMediaRecorder.prepare();
		mMediaRecorder.start();
	}

	public void stop() throws IOException {
		// Does nothing if start() was never called or the recording was already stopped. The
		// recorder is stopped and released before the file is read.
		if(mMediaRecorder != null) {
			mMediaRecorder.stop();
			release();
			FileInputStream fis = new FileInputStream(audioFilePath);
			// The buffer size comes from available(), and the buffer is filled by one read before
			// the bytes go to the native side.
			int length= fis.available();
			byte[] voiceBuffer = new byte[length];
			fis.read(voiceBuffer);
			AGMNativeHelper.nativeSendRecordData(voiceBuffer);
			fis.close();
		}

	}

	/**
	 * Clearing the field makes a later stop() skip its work until start() creates a new recorder.
	 */
	private void release() {
		if (null != mMediaRecorder) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}
}
