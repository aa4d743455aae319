/*
 * Hosts the Unity game and bridges it to a channel SDK. onCreate publishes this activity through
 * static fields and builds the SDK_LingXiang instance that the game reaches through mSDK. Each
 * lifecycle, result, permission and input callback is then handed on to that instance. Results go
 * back to the game through DoCallBack, which sends one JSON string to the SDKManager object's
 * OnSDKCallBack method. mSDK stays null until onCreate has run.
 */
package com.pridevio.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏主Activity：创建渠道SDK并转发生命周期，游戏通过mSDK调用SDK，结果经DoCallBack发回游戏
 */
public class QYMainActivity extends Activity {

	/**
	 * 接收回调的Unity对象和方法
	 */
	public static final String CALLBACK_OBJECT = "SDKManager";
	public static final String CALLBACK_METHOD = "OnSDKCallBack";

	public static Activity mActivity;
	public static Context mContext;
	public static QYMainActivity mQYMainActivity;
	public static SDK_Interface mSDK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static references are set before the SDK is built, so they already point at this
		// activity when the SDK's own onCreate runs.
		mActivity = this;
		mContext = this;
		mQYMainActivity = this;
		mSDK = new SDK_LingXiang();
		mSDK.onCreate(savedInstanceState);
	}

	/**
	 * 把回调名、是否成功和数据作为一条JSON消息发给游戏
	 */
	public void DoCallBack(String name, boolean success, String data) {
		JSONObject json = new JSONObject();
		try {
			json.put("name", name);
			json.put("success", success);
			// For example, DoCallBack("Login", true, "ok") sends an object with name Login,
			// success true and data ok. If a put throws, the keys already put are still sent.
			json.put("data", data);
		} catch (JSONException e) {
			ToolActivity.Logger("DoCallBack: " + e.toString());
		}
		UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, CALLBACK_METHOD, json.toString());
	}

	@Override
	protected void onStart() {
		super.onStart();
		mSDK.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSDK.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSDK.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mSDK.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mSDK.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Unlike the other callbacks, here the SDK is torn down before the activity's own
		// onDestroy runs.
		mSDK.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mSDK.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mSDK.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mSDK.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mSDK.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mSDK.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		mSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mSDK.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The SDK sees each key first. When it returns true, the key counts as handled and the
		// activity's default handling is skipped.
		return mSDK.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mSDK.onWindowFocusChanged(hasFocus);
	}
}
