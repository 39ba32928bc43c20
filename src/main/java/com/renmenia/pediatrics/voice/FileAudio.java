/*
 * Builds and creates the app's audio folder layout, rootDir + AppName + "/" + a folder name from
 * AudioConfig, with one folder for recordings and one for downloads. init must run first. It picks
 * external storage when that is mounted and the app's private files directory otherwise. It then
 * creates the app folder before its two subfolders, since mkdir makes only one level. The path,
 * lookup and delete methods all rebuild paths from rootDir, so they point at init's choice only
 * after init has run.
 */
package com.renmenia.pediatrics.voice;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileAudio {
	/** 语音文件输出目录 **/
	private String outAudioFolder = "";
	
	/** 语音文件下载目录 **/
	private String downloadAudioFolder = "";

	/** app名字 目录 **/
	private String AppName = "/smallApple";

	/** 存储根目录 **/
	private String rootDir = "/sdcard/";

	private Context mContext;
     
	
	public void init(Context context) {
		this.mContext = context;
		rootDir = optStorage();
		createAppNameFolder();
		createAudioOutFolder();
		createAudioDownloadFolder();
	}
	
	/** 下载文件的存储路径 **/
	public String getDownloadFilePath(String fileName)
	{
		return rootDir+AppName+"/"+AudioConfig.AUDIO_DOWNLOAD_FOLDER_NAME+"/"+fileName;
	}
	
	/** 本地语音文件路径 path**/
	public String getLocalFilePath(String fileName)
	{
		return rootDir+AppName+"/"+AudioConfig.AUDIO_OUT_FOLDER_NAME+"/"+fileName;
	}
	
	/** 获取语音有效路径 **/
	public File getAudioFilePath(String fileName)
	{
		File file1=new File(rootDir+AppName+"/"+AudioConfig.AUDIO_OUT_FOLDER_NAME+"/"+fileName);
		File file2= new File(rootDir+AppName+"/"+AudioConfig.AUDIO_DOWNLOAD_FOLDER_NAME+"/"+fileName);
		
		// The recordings folder wins when both folders hold the same name; null means neither file
		// exists.
		if(file1.exists())
			return file1;
		else if(file2.exists())
			return file2;
		return null;
	}
	

	/** 创建app文件目录 **/
	public void createAppNameFolder() {
    
		File appNameFile = new File(rootDir + AppName);
		if (!appNameFile.exists()) {
			appNameFile.mkdir();
		}

	}
	
	/** 创建声音输出目录 **/
	public void createAudioOutFolder() {

		File fileFolder = new File(rootDir + AppName + "/" +AudioConfig.AUDIO_OUT_FOLDER_NAME);

		if (!fileFolder.exists()) {
			fileFolder.mkdir();
		}

		this.outAudioFolder = fileFolder.getAbsolutePath();
	}
	
	
	/** 下载录音文件创建不同目录 **/
	public void createAudioDownloadFolder() {

		File fileFolder = new File(rootDir + AppName + "/" +AudioConfig.AUDIO_DOWNLOAD_FOLDER_NAME);

		if (!fileFolder.exists()) {
			fileFolder.mkdir();
		}

		this.downloadAudioFolder = fileFolder.getAbsolutePath();
	}

	/** 获取存储目录 **/
	private String optStorage() {
		String SDState = Environment.getExternalStorageState();

		// 如果外部设备存在并且可读写
		if (SDState.equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			return mContext.getFilesDir().getAbsolutePath();
		}

	}

   //删除已经存在的文件
	public void deleteFile(String audioFileName) {
		
		// Removes the name from both folders, so a download with the same name is deleted too.
		File fileAudio1=new File(rootDir + AppName + "/" +AudioConfig.AUDIO_OUT_FOLDER_NAME+"/"+audioFileName);
		if(fileAudio1.exists())
			fileAudio1.delete();
		
		File fileAudio2=new File(rootDir + AppName + "/" +AudioConfig.AUDIO_DOWNLOAD_FOLDER_NAME+"/"+audioFileName);
		if(fileAudio2.exists())
			fileAudio2.delete();
		
		
		
	}
	
	public void deleteFileAll()
	{
		
	}
	
	/**
	 *  从录音url获取语言文件名
	 */
	public String getUrlToFileName(String url)
	{
		// For "a/b/c.amr", begin is 4 and the result is "c.amr"; with no slash, lastIndexOf gives
		// -1, so begin is 0 and the whole string is returned.
		int begin = url.lastIndexOf('/')+1;
		int end = url.length();
		return url.substring(begin,end);
	}

	
	

	public String getOutAudioFolder() {
		return outAudioFolder;
	}

	public String getDownloadAudioFolder() {
		return downloadAudioFolder;
	}

	

}
