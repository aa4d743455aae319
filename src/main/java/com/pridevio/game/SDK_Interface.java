/*
 * Contract of a channel SDK. The first six methods are the game's calls and take JSON text. The
 * rest mirror the Activity callbacks, which QYMainActivity forwards one to one.
 */
package com.pridevio.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * 渠道SDK接口：游戏通过QYMainActivity.mSDK调用前六个方法，其余由QYMainActivity转发生命周期
 */
public interface SDK_Interface {
	void Login(String jsonStr);
	void DoInit();
	void Pay(String jsonStr);
	void Logout(String jsonStr);
	String UploadUserData(String jsonStr);
	String ExecCmd(String funcName, String jsonStr);

	void onCreate(Bundle savedInstanceState);
	void onResume();
	void onPause();
	void onStop();
	void onStart();
	void onRestart();
	void onDestroy();
	void onNewIntent(Intent intent);
	void onActivityResult(int requestCode, int resultCode, Intent data);
	void onConfigurationChanged(Configuration newConfig);
	void onRestoreInstanceState(Bundle savedInstanceState);
	void onSaveInstanceState(Bundle outState);
	void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults);
	void onBackPressed();
	/**
	 * Returning true marks the key as handled, and QYMainActivity then skips its own onKeyDown.
	 */
	boolean onKeyDown(int keycode, KeyEvent event);
	void onWindowFocusChanged(boolean hasFocus);
}
