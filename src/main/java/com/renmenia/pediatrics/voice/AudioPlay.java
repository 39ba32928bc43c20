package com.renmenia.pediatrics.voice;

import android.media.MediaPlayer;
import android.util.Log;

/** 播放对象 **/
public class AudioPlay implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {
	/** 播放器, null until init and again after release **/
	private MediaPlayer mediaPlayer;
	/** tag **/
	private String Tag = "AudioPlay";
	/** 播放回调 **/
	private OnPlayCallBack onPlayCallBack;
	/** 网络音频正在异步准备 **/
	private boolean preparing;

	public void setOnPlayCallBack(OnPlayCallBack onPlayCallBack) {
		this.onPlayCallBack = onPlayCallBack;
	}

	/** 初始化播放器 **/
	public void init() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnPreparedListener(this);
		}
	}

	/** 播放本地文件 **/
	public void play(String path) {
		start(path, false);
	}

	/** 播放网络音频, prepared off the calling thread **/
	public void playNet(String url) {
		start(url, true);
	}

	/**
	 * A running playback is replaced without a playStop: the caller has already set the id of the
	 * new one. After release the player is built again, so the App-wide instance keeps working
	 * once a screen has released it.
	 */
	private void start(String source, boolean async) {
		init();
		try {
			mediaPlayer.reset();
			preparing = false;
			mediaPlayer.setDataSource(source);
			if (async) {
				mediaPlayer.prepareAsync();
				preparing = true;
			} else {
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
			Log.d(Tag, "开始播放 " + source);
		} catch (Exception e) {
			Log.e(Tag, "播放失败 " + source, e);
			mediaPlayer.reset();
			if (onPlayCallBack != null)
				onPlayCallBack.playStop();
		}
	}

	/** 停止播放; reports playStop only when something was playing or preparing **/
	public void stopPlay() {
		if (mediaPlayer != null && (mediaPlayer.isPlaying() || preparing)) {
			if (preparing)
				mediaPlayer.reset();
			else
				mediaPlayer.stop();
			preparing = false;
			if (onPlayCallBack != null)
				onPlayCallBack.playStop();
		}
	}

	/** 释放播放器 **/
	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		preparing = false;
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(Tag, "播放结束");
		if (onPlayCallBack != null)
			onPlayCallBack.playStop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(Tag, "播放出错 what=" + what + " extra=" + extra);
		preparing = false;
		mp.reset();
		if (onPlayCallBack != null)
			onPlayCallBack.playStop();
		// Handled here, so onCompletion does not report the stop a second time.
		return true;
	}

	/** 播放回调接口 **/
	public interface OnPlayCallBack {
		void playStop();

		void callQid(String qId);
	}
}
