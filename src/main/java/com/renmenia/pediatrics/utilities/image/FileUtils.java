package com.renmenia.pediatrics.utilities.image;

import java.io.File;

public class FileUtils {

	/**
	 * Deletes the folder at path with everything in it; a missing folder is left as it is.
	 */
	public static void deleteDir(String path) {
		deleteFile(new File(path));
	}

	private static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
