/*
 * Records microphone audio with MediaRecorder into an AMR_NB file in the output folder, named from
 * the current time. startRecord prepares and starts the recorder, then starts a thread that
 * samples the amplitude every 100 ms and reports a level. stopRecord stops and releases the
 * recorder and marks it released, so the next startRecord builds a fresh recorder with a new file
 * name. All callbacks except recordStart are posted through a Handler and run on the thread that
 * created this object; recordStart runs directly on the caller's thread. stopRecord, updateVolueDb
 * and release share one lock.
 */
package com.renmenia.pediatrics.voice;

import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 录音对象 **/
public class AudioRecord implements MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener,Runnable {
	/** 录音对象 **/
	private MediaRecorder mediaRecorder;
	/** 录音文件输出文件目录 **/
	private String outAudioFolder;
	/** tag **/
	private String Tag = "AudioRecord";
	/** 音频文件名 **/
	private String audioName="111.amr";
	/** 录音状态 **/
	private boolean isRecord = false;
	/** 录音资源是否已释放 **/
	private boolean isRelease = false;
	/** 日期格式化 **/
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /** 线程 **/
	private Thread thread;
	/** 麦克风线程的运行标识 **/
	private boolean micRun = false;
	/** main线程handler **/
	private Handler handler=new Handler();
	/** 录音回调 **/
	private OnRecordListener onRecordListener;
	/** 录音开场始时间 **/
	long startTime = 0;
	/** 录音开结束时间 **/
	long endTime = 0;

	public void setOnRecordListener(OnRecordListener onRecordListener) {
		this.onRecordListener = onRecordListener;
	}

	/**
	 * 初始化录音对象
	 * 
	 * @param outAudioFolderPath
	 *            缓存录入根目录
	 */
	public void initAudio(String outAudioFolderPath) {
		this.outAudioFolder = outAudioFolderPath;
		resetMediaRecorder();
	}

	public void resetMediaRecorder() {
		this.audioName=dateFormat.format(new Date())+".amr";
		isRelease=false;
		// The setters below follow the order MediaRecorder requires: source before format, and
		// format before encoder and output file; calling them out of order throws
		// IllegalStateException.
		mediaRecorder = new MediaRecorder();
		// 录音源设置
		mediaRecorder.setAudioSource(AudioConfig.AUDIO_SOURCE);
		// 音频格式设置
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		// 音频编码设置
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		// 音频储存文件
		mediaRecorder.setOutputFile(outAudioFolder + "/" + audioName);

		// 录音开始监听类
		mediaRecorder.setOnInfoListener(this);
		mediaRecorder.setOnErrorListener(this);
	}
	
	public void startMicThread()
	{
		thread=new Thread(this);
		// micRun is set before start so the loop in run does not exit at once.
		micRun = true;
		thread.start();
	}

	/** 开始录音 **/
	public void startRecord() {

		Log.d(Tag, "开始录音");
		// isRecord is raised before prepare so stopRecord and the volume poll treat the recorder
		// as live; both catch blocks lower it again.
		isRecord = true;

		// A recorder that is null after a failure, or one already released, is rebuilt here, and
		// the rebuild also picks a new file name.
		if (mediaRecorder == null || isRelease) {
			resetMediaRecorder();
		}
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
			// 记录录音开始时间
			startTime = System.currentTimeMillis();
			if (onRecordListener != null)
				onRecordListener.recordStart();
			
			startMicThread();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			// The failed recorder is dropped so the next startRecord rebuilds it.
			mediaRecorder.release();
			mediaRecorder = null;
			
			isRecord = false;
			isRelease = false;

			if (onRecordListener != null)
				handler.post(new Runnable() {
					@Override
					public void run() {
						onRecordListener.error();
					}
				});
		} catch (IOException e) {
			e.printStackTrace();
			mediaRecorder.release();
			mediaRecorder = null;
			isRecord = false;
			isRelease = false;

            if (onRecordListener != null)
				handler.post(new Runnable() {
					@Override
					public void run() {
						onRecordListener.error();
					}
				});
		}
	}

	/** 结束录音 **/
	public synchronized void stopRecord() {
		Log.d(Tag, "结束录音");

		endTime = System.currentTimeMillis();

		if (mediaRecorder != null && isRecord) {
			try {
				mediaRecorder.stop();
				mediaRecorder.reset();
				mediaRecorder.release();
				mediaRecorder = null;
			} catch (Exception e) {
				mediaRecorder.release();
				mediaRecorder = null;
				isRecord=false;
				isRelease=false;
				
				if (onRecordListener != null)
					handler.post(new Runnable() {
						@Override
						public void run() {
							onRecordListener.error();
						}
					});
			}

			// These two callbacks are posted even when stop threw, in that case after the error
			// callback; the duration is whole seconds rounded down, so 59,800 ms gives 59.
			if (onRecordListener != null)
				handler.post(new Runnable() {
					@Override
					public void run() {
						onRecordListener.recordStop();
						// 回调语音时间长度，单位是秒
						onRecordListener.audioInfo(audioName,
								(int) ((endTime - startTime) / 1000));
					}
				});

			// Marking the recorder released makes the next startRecord build a new one.
			isRelease = true;
			isRecord = false;
			
			stopMicThread();
		}
	}
	
	
	public void stopMicThread()
	{
		// Clearing micRun ends the polling loop after its current sleep; the thread is not
		// interrupted.
		micRun=false;
		thread=null;
	}

	/** 监听麦克风的音量 **/
	public synchronized void updateVolueDb() {

		if (mediaRecorder != null && isRecord && !isRelease) {
			try {
				// getMaxAmplitude returns the peak since its previous call; integer division by
				// 300 and then 20*log10 turn 30000 into 100 and then 40, while any peak under 300
				// reports 0.
				int voice = mediaRecorder.getMaxAmplitude() / 300;
			
				int db = 0;
				if (voice > 0) {
					db = (int) (20 * Math.log10(voice));
				}

				Log.d(Tag, "db=" + db);

				if (onRecordListener != null) {
					final int dbto = db;
					handler.post(new Runnable() {
						@Override
						public void run() {
							onRecordListener.micDb(dbto);
						}
					});
				}

			} catch (Exception e) {
				isRecord = false;
				isRelease = false;

				if (onRecordListener != null)
					handler.post(new Runnable() {
						@Override
						public void run() {
							onRecordListener.error();
						}
					});
			}
		}
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {

	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {
		Log.d(Tag, "录音出错");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (onRecordListener != null)
					onRecordListener.recordError();
			}
		});
		// recordError is posted first, then stopRecord posts recordStop and audioInfo if a
		// recording was running.
		stopRecord();
	}

	/** 录音监听接口 **/
	public interface OnRecordListener {
		void micDb(int db);

		void recordStop();

		void audioInfo(String audioFileName, int duration);

		void recordStart();

		void recordError();

		void error();
	}

	/** 监听不同的音量 **/
	@Override
	public void run() {
		// Polls about ten times a second until stopMicThread clears micRun.
		while (micRun) 
		{
			updateVolueDb(); 	
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isRecord()
	{
		return isRecord;
	}
	
	
	/**
	 * Stops only if recording; sends no callbacks and does not reset the recording flags.
	 */
	public synchronized void release()
	{
		stopMicThread();
		if(mediaRecorder!=null)
		{
			if(isRecord)
				mediaRecorder.stop();
			
			mediaRecorder.release();
			mediaRecorder=null;
		}
		
	}

}
