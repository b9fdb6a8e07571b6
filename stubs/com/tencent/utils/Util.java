// Stand-in for the QQ SDK's helper, which no registry serves: shows an alert dialog.
package com.tencent.utils;

import android.app.AlertDialog;
import android.content.Context;

public class Util {
	public static void showAlert(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).show();
	}
}
