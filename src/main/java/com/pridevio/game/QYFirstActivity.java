/*
 * Launch activity that checks runtime permissions each time it starts. Once the permissions are
 * granted or not needed, it opens the next activity chosen by the platformSDK config value and
 * finishes itself. onStart either calls Init directly or asks PermissionUtil to request the
 * missing permissions. The answer arrives in onRequestPermissionsResult, which for request code
 * 10000 installs a process-wide HTTPS hostname verifier and then calls Init.
 */
package com.pridevio.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

public class QYFirstActivity extends Activity {

	/**
	 * 统一返回请求权限
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		ToolActivity.Logger("requestCode:"+requestCode);
		// The two arrays are read together, index by index.
		for(int i = 0; i < permissions.length; i++) {
			ToolActivity.Logger(permissions[i]+" : "+grantResults[i]);
		}
		// Any other request code only logs, and the activity stays on screen.
		if (requestCode == 10000) {
			ToolActivity.Logger("添加Https认证");
			
			// The previous default verifier is kept, so every host except one fixed name is
			// checked as before, and that one name is always rejected. The verifier is replaced
			// again on each such result.
			final javax.net.ssl.HostnameVerifier defaultVerifier = javax.net.ssl.HttpsURLConnection.getDefaultHostnameVerifier();
			javax.net.ssl.HttpsURLConnection.setDefaultHostnameVerifier(new javax.net.ssl.HostnameVerifier(){  
		       
		        @Override  
		        public boolean verify(String hostname, javax.net.ssl.SSLSession sslSession) {  
		            if (hostname.equalsIgnoreCase("www.abcdefghijk.com")) {  
		                return false;  
		            }  
		            return defaultVerifier.verify(hostname, sslSession);  
		        }  
		    }); 
			
			Init();
		}else {
			ToolActivity.Logger("requestCode != 10000");
		}
	}
	/**
	 * 初始化
	 */
	private void Init(){
		// A missing key falls back to platformSDK_None, which takes the default branch.
		String platformSDK = ToolActivity.GetAppConfig(QYFirstActivity.this, "platformSDK", "platformSDK_None");
		ToolActivity.Logger("platformSDK:"+platformSDK);
		Intent intent = null;
	    switch (platformSDK) {
		// Two values start the next activity and finish inside their own case. The others only
		// choose an intent and share the same steps after the switch.
		case "platformSDK_ShouQu":
			intent = new Intent(QYFirstActivity.this, SDK_ShouQu_SplashActivity.class);
			startActivity(intent);
			// A 0, 0 transition turns off the animation for the hand-off.
			overridePendingTransition(0, 0);
			finish();
			return;
		case "platformSDK_AoFei":
			intent = new Intent(QYFirstActivity.this, QYMainActivity.class);
			startActivity(intent);
			overridePendingTransition(0, 0);
			finish();
			return;
		case "platformSDK_HuLai":
			intent = new Intent(QYFirstActivity.this, QYMainActivity.class);
			break;
		default:
			intent = new Intent(QYFirstActivity.this, QYMainActivity.class);
			break;
		}
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}
	/**
	 * 锁屏后重现打开
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// The channel passed to PermissionUtil is fixed here and is not read from config.
		String channel = "platformSDK_HuLai";
		//如果6.0以下不需要请求权限
		if (!PermissionUtil.CheckNeedPermission(QYFirstActivity.this, channel)) {
		    ToolActivity.Logger(" 6.0或以下初始化");
			Init();
		} else {
		    String[] missingPermissions = PermissionUtil.GetNoPermission(QYFirstActivity.this, channel);
		    ToolActivity.Logger(" 是否还有待授权的");
	        if (missingPermissions == null || missingPermissions.length == 0) {
	            ToolActivity.Logger("已经全部授权");
                Init();
            }else {
                // The grant result comes back through onRequestPermissionsResult.
                PermissionUtil.HandleAndroidPermission(QYFirstActivity.this, channel);
            }
		}
	}

	/**
	 * 权限授予失败时提示并退出
	 */
	private void AlertExit() { 
		AlertDialog alertDialog = new AlertDialog.Builder(QYFirstActivity.this).setTitle("權限授予失敗").setMessage("").setPositiveButton("", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// The button ends the whole process by killing its own pid.
				android.os.Process.killProcess(android.os.Process.myPid()); 
			}
		}).create();
		alertDialog.show();
    }
}
