/*
 * Reports free space on /data in whole megabytes and the app's files directory. APP_FILEPATH is
 * computed during class initialization from CCXGame.instance, so CCXGame must exist before
 * PhoneUtil is first used.
 */
package org.cocos2dx.util;

import android.os.StatFs;
import android.util.Log;

import org.cocos2dx.qqhe.CCXGame;

public class PhoneUtil {
	public static String APP_FILEPATH = CCXGame.instance.getFilesDir().getAbsolutePath();
	// Free space on /data in MB
	public static int getPhoneAvailableMemory() { 
		StatFs mDataFileStats = new StatFs("/data"); 
		long availableBlock = mDataFileStats.getAvailableBlocks(); 
		long blockSize = mDataFileStats.getBlockSize(); 
		// For example, 1000 available blocks of 4096 bytes give 4,096,000 bytes, which integer
		// division turns into 3 MB.
		long value = availableBlock * blockSize;
		Log.v("xgame", "### memory:" + value + "  -  " + (int)(value / 1024 / 1024));
		return (int)(value / 1024 / 1024);
	}
	public static boolean isMemoryAvailable() {
		// True only when at least one whole megabyte is free, so anything under 1 MB counts as
		// none.
		return getPhoneAvailableMemory() > 0; 
	}
	public static String getAppFilePath() {
		// Adds a trailing slash so callers can append a file name directly.
		return APP_FILEPATH + "/";
	}

}
