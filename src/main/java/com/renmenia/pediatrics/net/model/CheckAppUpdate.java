/*
 * Update-check result: an update code, a download address and the latest version string.
 */
package com.renmenia.pediatrics.net.model;

public class CheckAppUpdate {
	public int updateCode = 0; // 是否升级（0：不需要升级， 1：可选升级，2：强制升级）
	public String downloadUrl = "";
	public String latestVersion = "";
}
