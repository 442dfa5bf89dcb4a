/*
 * Cordova plugin for voice notes: it records to a new .amr file in the app's files directory,
 * named by a random UUID, and plays files back. While recording, amplitudeRunnable polls the
 * recorder's peak level every 100 ms and sends it as text through the stored callback, until
 * stopRecord clears mr. stopRecord then answers with the file path. At most one recorder and one
 * player exist at a time, held in mr and mPlayer.
 */
package com.jallara.sc.user.plugin.record;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

public class RecordPlugin extends CordovaPlugin {

	private CallbackContext callbackContext;
	private MediaRecorder mr;
	private MediaPlayer mPlayer;
	private String lastFilePath;

	@Override
	public boolean execute(String action, String data,
			final CallbackContext callbackContext) throws JSONException {
		// Each call replaces the stored callback, so later level updates go to the newest call's
		// context.
		this.callbackContext = callbackContext;
		if ("startRecord".equals(action)) {
			// A startRecord that arrives while a recorder exists is ignored.
			if (mr == null) {
				startRecord();
			}
		} else if ("stopRecord".equals(action)) {
			stopRecord();
			// Replies with the latest recording's path, which is null before any or after a failed one.
			callbackContext.success(lastFilePath);
		} else if ("mediaPlay".equals(action)) {
			data = data.substring(1, data.length() - 1);
			mediaPlay(data);
		} else if ("stopPlay".equals(action)) {
			stopPlay();
		} else {
			return false;
		}
		return true;
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			callbackContext.success(msg.obj.toString());
			super.handleMessage(msg);
		}
	};
	/**
	 * Each run reads the peak amplitude since the previous read and scales 0–32767 to 0–9, for
	 * example 16384*10/32768 = 5. Once mr is null, nothing reschedules it and the loop ends.
	 */
	Runnable amplitudeRunnable = new Runnable() {

		@Override
		public void run() {
			if (mr != null) {
				int maxAmplitude = mr.getMaxAmplitude();
				updateMicUI(maxAmplitude * 10 / 32768);
			}
		}
	};

	private void startRecord() {

		// Only a player that is playing gets released here; a paused or finished one stays as it
		// is.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.release();
			mPlayer = null;
		}
		String fileName = UUID.randomUUID() + "";
		String savePath = cordova.getActivity().getFilesDir().getAbsolutePath();
		// For example <filesDir>/<random uuid>.amr. The path is kept so stopRecord can return it.
		lastFilePath = savePath + "/" + fileName + ".amr";
		File outFile = new File(lastFilePath);

		mr = new MediaRecorder();
		mr.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		mr.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		mr.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		mr.setOutputFile(outFile.getAbsolutePath());

		// A failed prepare lets the recorder go, and nothing starts.
		try {
			outFile.createNewFile();
			mr.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			mr.release();
			mr = null;
			return;
		}
		mr.start();
		// Starts the mic-level loop, which runs while mr is set.
		mHandler.postDelayed(amplitudeRunnable, 100);
	}

	private void stopRecord() {
		if (mr != null) {
			try {
				// MediaRecorder.stop throws when no valid audio was captured, such as a stop right
				// after start. The path is then cleared.
				mr.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
				lastFilePath = null;
			}
			// Clearing mr also ends the amplitude loop at its next run.
			mr.release();
			mr = null;
		}
	}

	/**
	 * Opens lastFilePath in a temporary player to read its length in milliseconds, and gives 0 if
	 * opening fails.
	 */
	private int getDuration() {
		int duration = 0;
		MediaPlayer mediaPlayer = new MediaPlayer();

		try {
			File file = new File(lastFilePath);
			FileInputStream fis = new FileInputStream(file);
			mediaPlayer.setDataSource(fis.getFD());
			mediaPlayer.prepare();
			duration = mediaPlayer.getDuration();
			fis.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return duration;
	}

	/**
	 * Same 0–9 scale as amplitudeRunnable. Gives 0 when not recording.
	 */
	private int getVolume() {
		int v = 0;
		if (mr != null) {
			int maxAmplitude = mr.getMaxAmplitude();
			Log.e("maxAmplitude", "maxAmplitude=" + maxAmplitude);
			v = maxAmplitude * 10 / 32768;
		}
		return v;
	}

	/**
	 * Replaces any earlier player, then plays the given file. On IOException nothing plays.
	 */
	private void mediaPlay(String data) {
		String filePath;
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = new MediaPlayer();

		try {
			filePath = data;
			// strip the scheme, keeping the leading slash of the path
			if (filePath.startsWith("file:///")) {
				filePath = data.substring("file://".length());
			}
			File file = new File(filePath);

			FileInputStream fis = new FileInputStream(file);
			mPlayer.setDataSource(fis.getFD());
			fis.close();
			mPlayer.prepare();

			mPlayer.start();

		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Safe to call twice, since a null player is skipped.
	 */
	private void stopPlay() {
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = null;
	}

	/**
	 * Turns 0–9 into 0.0–0.9, for example 5 becomes "0.5". It sends that value, then schedules the
	 * next poll 100 ms later.
	 */
	private void updateMicUI(int num) {
		double count = num / 10.0;
		callbackContext.success(String.valueOf(count));
		mHandler.postDelayed(amplitudeRunnable, 100);
	}
}
