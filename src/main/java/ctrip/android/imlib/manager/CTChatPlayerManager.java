/*
 * Plays one audio file at a time through a single shared MediaPlayer and routes its sound to the
 * speaker, a wired headset or the earpiece. play() resets the player, prepares the source
 * asynchronously and starts it once prepared, and it also registers a proximity sensor listener
 * and a headset broadcast receiver; release() frees the player and unregisters both. Headset plug
 * broadcasts switch between headset and speaker mode, and an unplug also pauses playback. While
 * audio plays and the headset is not in use, the proximity sensor switches between speaker and
 * earpiece. pause(), resume() and stop() track isPause and pass each change on to the current
 * callback.
 */
package ctrip.android.imlib.manager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import ctrip.android.imlib.callback.CTChatPalyCallBack;
import ctrip.android.imlib.utils.LogUtils;

import java.io.IOException;

public class CTChatPlayerManager implements SensorEventListener {
	private MediaPlayer mediaPlayer;
	private AudioManager audioManager;
	private Context context;
	/**
	 * The receiver and onSensorChanged reach the manager through this static field rather than
	 * through an outer instance.
	 */
	private static CTChatPlayerManager playerManager;
	private String filePath;
	/**
	 * MediaPlayer.isPlaying() is false while paused, so this flag is what lets resume() and stop()
	 * tell a paused player from an idle one; pause() sets it and resume(), stop() and release()
	 * clear it.
	 */
	private boolean isPause = false;
	private CTChatPalyCallBack callback;


	/**
	 * Holds one of the MODE_* values; only the changeTo* methods write it, and onSensorChanged
	 * reads it to leave headset routing alone.
	 */
	private int currentMode = MODE_SPEAKER;
	private SensorManager sensorManager;
	private Sensor sensor;
	/**
	 * Non-null exactly while the receiver is registered, so register() can skip a second
	 * registration and unregister() can skip an unneeded one.
	 */
	private HeadsetReceiver receiver;
	public static final int MODE_SPEAKER = 0;
	public static final int MODE_HEADSET = 1;
	public static final int MODE_EARPIECE = 2;

	/**
	 * 检测耳机插入和拔出状态的广播接收器
	 * 
	 */
	class HeadsetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			switch (action) {
			case Intent.ACTION_HEADSET_PLUG:
				// A state of 1 means plugged in and 0 means unplugged; any other value changes
				// nothing.
				int state = intent.getIntExtra("state", 0);
				if (state == 1) {
					LogUtils.d("耳机已插入");
					playerManager.changeToHeadsetMode();
				} else if (state == 0) {
					playerManager.changeToSpeakerMode();
					if (playerManager.isPlaying()) {
						LogUtils.d("音乐恢复播放");
					}
				}
				break;
			case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
				LogUtils.d("android.media.AUDIO_BECOMING_NOISY");
				LogUtils.d("耳机已拔出");
				// Pausing comes before the switch to speaker mode, so audio is halted before
				// output moves to the loudspeaker.
				playerManager.pause();
				if (playerManager.isPause()) {
					LogUtils.d("音乐已暂停");
				}
				playerManager.changeToSpeakerMode();
				break;
			}
		}
	}

	private CTChatPlayerManager(Context context) {
		// The application context is kept because this singleton outlives any single screen.
		this.context = context.getApplicationContext();
		initMediaPlayer();
		initAudioManager();

		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance and
	 * ignore the argument.
	 */
	public static CTChatPlayerManager getInstance(Context context) {
		if (playerManager == null) {
			synchronized (CTChatPlayerManager.class) {
				playerManager = new CTChatPlayerManager(context);
			}
		}
		return playerManager;
	}

	private void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	private void initAudioManager() {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Speakerphone starts on so the device routing matches the initial MODE_SPEAKER.
		audioManager.setSpeakerphoneOn(true);
	}

	/**
	 * Any previous callback gets onStop before it is replaced. The sensor listener and headset
	 * receiver are registered once; release() unregisters them.
	 */
	public void play(String filePath, final CTChatPalyCallBack callback) {
		this.filePath = filePath;
		// The old callback is told it stopped even if its audio had already finished, so each
		// caller hears of being replaced.
		if (this.callback != null) {
			this.callback.onStop();
		}
		this.callback = callback;
		try {
			// Registration runs on every play; the sensor listener is registered again each time,
			// while the receiver is added only once.
			register();
			if (mediaPlayer == null) {
				initMediaPlayer();
			} else {
				// reset() returns a used player to its idle state, which MediaPlayer requires
				// before setDataSource can be called again.
				mediaPlayer.reset();
			}

			mediaPlayer.setDataSource(context, Uri.parse(filePath));
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if (callback != null) {
						callback.onPrepared();
					}
					mediaPlayer.start();

				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (callback != null) {
						callback.onComplete();
					}
					// Completion undoes any earpiece routing set by the sensor and returns to
					// headset mode if a wired headset is on, or else to speaker mode.
					resetPlayMode();
					audioManager.setMode(AudioManager.MODE_NORMAL);
				}
			});

			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (callback != null) {
						callback.onError();
					}
					mediaPlayer.reset();
					audioManager.setMode(AudioManager.MODE_NORMAL);
					// Returning false tells MediaPlayer that this listener did not fully handle
					// the error.
					return false;
				}
			});

		} catch (IOException e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onError();
			}
		}
	}

	public boolean isPause() {
		return isPause;
	}

	public void pause() {
		// Acting only while audio actually plays makes a second pause, or a pause before
		// preparation finishes, do nothing.
		if (mediaPlayer != null && isPlaying()) {
			isPause = true;
			mediaPlayer.pause();
			if (callback != null) {
				callback.onPause();
			}
		}
	}

	public void resume() {
		if (mediaPlayer != null && isPause) {
			isPause = false;
			mediaPlayer.start();
			if (callback != null) {
				callback.onResume();
			}
		}
	}

	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			// Clearing the field makes the next play() build a new player through
			// initMediaPlayer().
			mediaPlayer = null;
			isPause = false;
		}
		// Runs even when no player exists, so the sensor and receiver are removed in every case.
		unregister();
	}

	public int getCurrentMode() {
		return currentMode;
	}
	/**
	 * The annotation allows MODE_IN_COMMUNICATION to be referenced; the SDK check below keeps it
	 * off older devices.
	 */
	@SuppressLint("NewApi")
	public void changeToEarpieceMode() {
		currentMode = MODE_EARPIECE;
		// With speakerphone off, the in-communication mode (or the in-call mode on older devices)
		// sends sound to the earpiece.
		audioManager.setSpeakerphoneOn(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} else {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}

	public void changeToHeadsetMode() {
		currentMode = MODE_HEADSET;
		audioManager.setSpeakerphoneOn(false);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	public void changeToSpeakerMode() {
		currentMode = MODE_SPEAKER;
		audioManager.setSpeakerphoneOn(true);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	public void resetPlayMode() {
		if (audioManager.isWiredHeadsetOn()) {
			this.changeToHeadsetMode();
		} else {
			this.changeToSpeakerMode();
		}
	}

	public void raiseVolume() {
		int curVolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The guard stops a raise at the maximum; FLAG_SHOW_UI shows the system volume panel on
		// each step.
		if (curVolumn < maxVolumn) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);
		}
	}

	public void lowerVolume() {
		int curVolumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (curVolumn > 0) {
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI);
		}
	}

	public void stop() {
		// Stops only a playing or paused player; the player is left stopped, and the next play()
		// resets it.
		if (mediaPlayer != null && (isPlaying() || isPause))
			try {
				isPause = false;
				mediaPlayer.stop();
				if (callback != null) {
					callback.onStop();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
	}

	public boolean isPlaying() {
		return (mediaPlayer != null && mediaPlayer.isPlaying());
	}

	private void register() {
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		if (receiver != null) {
			return;
		}
		receiver = new HeadsetReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		context.registerReceiver(receiver, filter);
	}
	
	private void unregister() {
		sensorManager.unregisterListener(this);
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// A wired headset takes priority, so sensor readings are ignored in headset mode.
		if (playerManager.getCurrentMode() == MODE_HEADSET) {
			return;
		}

		if (!playerManager.isPlaying()) {
			return;
		}

		float distance = event.values[0];
		// A reading equal to the maximum range counts as far and any smaller one as near; for
		// example, with a range of 5.0, a reading of 0.0 selects the earpiece and 5.0 selects the
		// speaker.
		if (distance == sensor.getMaximumRange()) {
			LogUtils.d("远离距离感应器,传感器的值:" + distance + "-getMaximumRange-" + sensor.getMaximumRange());
		} else {
			LogUtils.d("靠近距离感应器,传感器的值:" + distance + "-getMaximumRange-" + sensor.getMaximumRange());
		}

		if (playerManager.isPlaying()) {
			if (distance == sensor.getMaximumRange()) {
				playerManager.changeToSpeakerMode();
			} else {
				playerManager.changeToEarpieceMode();
			}
		} else {
			if (distance == sensor.getMaximumRange()) {
				playerManager.changeToSpeakerMode();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
