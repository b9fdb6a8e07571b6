/*
 * Locates voice message files in a voice folder that getVoiceMsgPath creates when it is missing,
 * and formats millisecond timestamps for use as names.
 */
package org.cocos2dx.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Voice files: <getVoiceMsgPath()><name>.aac */
public class FileUtil {
	public static String getVoiceMsgPath() {
		// The folder name is joined without a separator, so the app path must already end in one.
		File dir = new File(PhoneUtil.getAppFilePath() + "voice");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + "/";
	}

	public static String createFileNameByDateTime(Date date) {
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(date);
	}

	public static boolean isVoiceFileExist(String fileName) {
		return new File(getVoiceMsgPath() + fileName + ".aac").exists();
	}

	public static boolean deleteFile(String fileName) {
		return new File(getVoiceMsgPath() + fileName + ".aac").delete();
	}
}
