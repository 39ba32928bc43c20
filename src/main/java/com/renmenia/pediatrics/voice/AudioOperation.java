/*
 * Ties a FileAudio, an AudioRecord and an AudioPlay together behind one object, and init must
 * build them before any other call. The object listens to the recorder and the player itself and
 * passes their events on to the outer listeners set here. The cancel flag filters mic levels and
 * finished files on the way. Recording is capped by a Timer that stops the recorder after
 * maxAudioTime. Playback remembers the caller's qId, hands it back once playback stops, and then
 * clears it.
 */
package com.renmenia.pediatrics.voice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renmenia.pediatrics.voice.AudioPlay.OnPlayCallBack;
import com.renmenia.pediatrics.voice.AudioRecord.OnRecordListener;

import java.util.Timer;
import java.util.TimerTask;

public class AudioOperation  implements OnRecordListener,OnPlayCallBack
{
	public FileAudio fileAudio;
	AudioRecord audioRecord;
	public AudioPlay audioPlay;
	/**
	 * 60,000 ms, that is one minute, after which the timer stops the recorder from the timer's own
	 * thread.
	 */
	private int maxAudioTime=60*1000;  //音频时长
	OnRecordListener onRecordListener;
	OnPlayCallBack onPlayCallBack;

	public void setOnRecordListener(OnRecordListener onRecordListener)
	{
		this.onRecordListener=onRecordListener;
	}
	
	public void setOnPlayCallBack(OnPlayCallBack onPlayCallBack)
	{
		this.onPlayCallBack=onPlayCallBack;
	}
	
	public void init(Context context) 
	{
		fileAudio=new FileAudio();
		fileAudio.init(context);
		
		audioRecord=new AudioRecord();
		audioRecord.initAudio(fileAudio.getOutAudioFolder());
		audioRecord.setOnRecordListener(this);
		
		audioPlay=new AudioPlay();
		audioPlay.init();
		audioPlay.setOnPlayCallBack(this);
	}
	
	
	public void startRecord()
	{
		// Skipping this when already recording keeps a second call from restarting the one-minute
		// cap.
		if(!audioRecord.isRecord())
		{
			audioRecord.startRecord();
			startTimer();
		}
	
	}

	/**
	 * Cancels the cap and stops the recorder, which posts recordStop and audioInfo if it was
	 * recording.
	 */
	public void stopRecord()
	{
		stopTimer();
	}
	
	String qId;  
	public void playLocalAudio(String fileName,String qId)
	{
		this.qId=qId;
        // Searches the recordings folder first, then the download folder; nothing plays if neither
        // folder has the file.
        if(fileAudio.getAudioFilePath(fileName)!=null)
        {
        	audioPlay.play(fileAudio.getAudioFilePath(fileName).getAbsolutePath());
        }
	}
	
	public void playNetAudio(String netUrl,String qId)
	{
		this.qId=qId;
		if(!TextUtils.isEmpty(netUrl))
		{
			audioPlay.playNet(netUrl);
		}
	}
	
	public void close()
	{
	
	}
	
	public void stopAudio()
	{
		audioPlay.stopPlay();
	}
	
	public void pauseAudio()
	{
	}

	
	
	/**
	 * While true, mic levels are dropped, and a finished recording's file is deleted instead of
	 * being reported.
	 */
	boolean isCancel=false;
	
	public void setCancle(boolean cancel) 
	{
		isCancel=cancel;
	}

	Timer timer;
	public void startTimer()
	{
		// Cancelling the earlier timer first leaves only one pending stop.
		if(timer!=null)
		{
			timer.cancel();
			timer=null;
		}
		if(timer==null)
			{
			timer=new Timer();
			timer.schedule(new TimerTask() 
			{
				@Override
				public void run() 
				{
					audioRecord.stopRecord();
				}
			}, maxAudioTime);
		}
	}
	
	public void stopTimer()
	{
		if(timer!=null)
		{
			timer.cancel();
			timer=null;
		}
		audioRecord.stopRecord();
		
	}

	@Override
	public void micDb(int db) 
	{
		if(isCancel) return;
	
		if(onRecordListener!=null)
		    onRecordListener.micDb(db);
	}

	@Override
	public void recordStop() 
	{
		if(onRecordListener!=null)
			onRecordListener.recordStop();
	}

	@Override
	public void audioInfo(String audioFileName, int duration) 
	{
		if(onRecordListener!=null)
		{
			// The deletion sits inside the listener check, so with no outer listener the file is
			// kept.
			if(isCancel)
				fileAudio.deleteFile(audioFileName);
			else
			    onRecordListener.audioInfo(audioFileName, duration);
		}
			
	}

	@Override
	public void recordStart() 
	{
		if(onRecordListener!=null)
			onRecordListener.recordStart();
	}

	@Override
	public void recordError() 
	{
		if(onRecordListener!=null)
			onRecordListener.recordError();
	}

	@Override
	public void error() 
	{
		if(onRecordListener!=null)
			onRecordListener.error();
	}

	@Override
	public void callQid(String qId) 
	{}

	public String getCurrPlayQid()
	{
		return qId;
	}

	@Override
	public void playStop() 
	{
		// Without a callback, qId stays set; with one, the caller gets playStop and then the qId,
		// and only after that is qId cleared.
		if(onPlayCallBack!=null){
			onPlayCallBack.playStop();
			onPlayCallBack.callQid(qId);
			qId=null;
		}		
	}
	
	
	public void release()
	{
		if(timer!=null)
		{
			timer.cancel();
			timer=null;
		}
		if(audioRecord!=null)
			audioRecord.release();
		
		if(audioPlay!=null)
			audioPlay.release();
		
		qId=null;
		
		Log.d("record", "录音资源释放");
	}
	
	

}
