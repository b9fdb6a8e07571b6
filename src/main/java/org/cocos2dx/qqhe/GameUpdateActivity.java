/*
 * Shows an update screen and, when its button handler runs, starts the CCXGame activity and
 * finishes itself. Each lifecycle callback calls the parent first and then logs its own name
 * through LogF. A static initializer loads the native library patch_loader when the class is first
 * loaded, which must happen before the native method isMainGamModuleFileExist can be called.
 */
package org.cocos2dx.qqhe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

public class GameUpdateActivity extends Activity  {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.obretix.org.R.layout.activity_game_update);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		LogF();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		LogF();
    
	}
	@Override
	protected void onRestart()
	{
		super.onRestart();
		LogF();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		LogF();
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		LogF();
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		LogF();
	}
	// Logs the class and method name of the caller
	public static void LogF()
	{
		// Takes frame 3 of the current thread's stack trace, which here names the method that
		// called LogF. The index depends on call depth, so calling LogF through another helper
		// would log that helper instead.
		Log.v(Thread.currentThread().getStackTrace()[3].getClassName(),Thread.currentThread().getStackTrace()[3].getMethodName());
	}

	private int num =0;
	static 
	{
		System.loadLibrary("patch_loader");
	}

	private int mScreenWidth =0;
	private int mScreenHeight =0;

	public static native int isMainGamModuleFileExist(String filepath);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Public, void and taking a single View, which is the signature Android requires for a handler
	 * named in a layout's onClick attribute.
	 */
	public void onMyButtonClick(View view)
	{
		Log.v("GameUpdateActivity","onMyButtonClick");
		load_main_game();
	}
	private void load_main_game( )
	{
		Log.v("GameUpdateActivity","load_main_game");
        Intent intent=new Intent();
        intent.setClass(this, CCXGame.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing Back in the game does not
        // return to it.
        finish();
	}
}
