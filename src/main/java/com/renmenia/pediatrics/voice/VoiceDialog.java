/*
 * Shows a non-cancelable dialog built from voice_layout, created once and reshown afterwards. Its
 * image keeps the current drawable id in its tag so isCancel can compare it with voice_cancle.
 * showVoiceDialog must run before cancelDialogSleep or isCancel, because both use voiceImg without
 * a null check.
 */
package com.renmenia.pediatrics.voice;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.renmenia.pediatrics.R;

/** 语音录入动画框 **/
public class VoiceDialog {
   /** 动画主体 **/
	private Dialog dialog;
	private Context mContext;
	
	public VoiceDialog(Context context)
	{
		this.mContext=context;	
	}
	
	public Dialog getDialog(int resId)
	{
		// Builds a new Dialog on every call; showVoiceDialog keeps the one it gets in the field.
		Dialog dialog=new Dialog(mContext,R.style.custom_dialog);
		dialog.setContentView(resId);

		return dialog;
	}
	
	/** 语音图标 **/
	private ImageView voiceImg;

	
	/** 显示语音录入视图 **/
	public void showVoiceDialog() 
	{
		if (dialog==null) 
		{
		   dialog = getDialog(R.layout.voice_layout);
		   dialog.setCancelable(false);
		   dialog.setCanceledOnTouchOutside(false);
		   voiceImg = (ImageView) dialog.findViewById(R.id.voiceImg);
		   // Seeds the tag with an Integer so isCancel can unbox it before any setVoiceState call.
		   voiceImg.setTag(R.drawable.mic1);
		   dialog.show();
		}
		else
		{
			if(!dialog.isShowing())
			dialog.show();
		}
		
	}
    /** 取消语音录入视图 **/
	public void cancelDialog() 
	{
		if (dialog != null && dialog.isShowing()) 
		{
			dialog.dismiss();
		}

	}
	
	public void cancelDialogSleep(int time)
	{
		// Dismisses after time milliseconds, using the image view's message queue.
		voiceImg.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) 
				{
					dialog.dismiss();
				}
				
			}
		}, time);
	}

	/** 改变语音图片的状态 **/
	public void setVoiceState(int drawable) 
	{
		if (voiceImg != null) 
		{
			voiceImg.setImageResource(drawable);
			voiceImg.setTag(drawable);
		}
	}
   
	public boolean isCancel()
	{
		return (Integer)voiceImg.getTag()==R.drawable.voice_cancle;
	}
	
}
