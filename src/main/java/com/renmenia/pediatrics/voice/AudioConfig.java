/*
 * Shared, changeable settings: the folder names FileAudio builds its paths from and the source
 * AudioRecord records from.
 */
package com.renmenia.pediatrics.voice;

import android.media.MediaRecorder;

public class AudioConfig 
{
   public static  String AUDIO_OUT_FOLDER_NAME="audio";
   public static String AUDIO_DOWNLOAD_FOLDER_NAME="audio_download";
   
   //录音的音频源
   public static int AUDIO_SOURCE=MediaRecorder.AudioSource.MIC;  
   
}
