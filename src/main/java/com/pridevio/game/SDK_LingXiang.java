/*
 * Connects the game's main activity to the QuickSDK channel SDK. It reads the product code and key
 * from app config and initialises the SDK once the phone-state and storage permissions are
 * granted. It turns JSON requests from the game into login, logout, payment and role-report calls.
 * Results come back later through the notifiers set up in initQkNotifiers, and each one reaches
 * the game as QYMainActivity.mQYMainActivity.DoCallBack(name, success flag, payload). onCreate
 * must run first so that the credentials and notifiers exist. The host activity must forward its
 * lifecycle events here.
 */
package com.pridevio.game;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;

import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import org.json.JSONException;
import org.json.JSONObject;

public class SDK_LingXiang implements SDK_Interface{
	/**
	 * Static, so the values loaded in onCreate outlive the instance. They are read again when init
	 * is retried in onRequestPermissionsResult.
	 */
	private static String productCode;
	private static String productKey;
	/**
	 * Set true by the init notifier's onSuccess and sent as the flag of its first DoInit callback.
	 */
	private boolean m_isSDKInitSuccess = false;
	/**
	 * Stays 0 until the SDK reports init success, then is 1 from then on. The notifier sends its
	 * DoInit success only when this changes from 0 to 1, and DoInit answers only once it is 1.
	 */
	private int m_initFlag =0;	
	/**
	 * Opens the SDK login flow and returns at once. The result arrives later through the
	 * LoginNotifier, so only an exception thrown here becomes an Error callback.
	 */
	public void Login(String jsonStr)
	{
		ToolActivity.Logger("执行Login登录");
		try
		{
			User.getInstance().login(QYMainActivity.mActivity);
		}
		catch (Exception e)
		{
			ToolActivity.Logger(String.format("登录发生错误：%s", e.toString()));
			QYMainActivity.mQYMainActivity.DoCallBack("Error",false,e.toString());
		}
	}
	/**
	 * Answers an init query from the game. Before the SDK confirms init it sends nothing, because
	 * the init notifier will send DoInit itself. After that it replies with success every time it
	 * is called.
	 */
	public void DoInit()
	{
		ToolActivity.Logger("DoInit");
		ToolActivity.Logger("m_initFlag化3："+m_initFlag);
		if(m_initFlag != 0)
		{
			try
			{
				QYMainActivity.mQYMainActivity.DoCallBack("DoInit",true,"");
			}
			catch (Exception e)
			{
				ToolActivity.Logger(String.format("初始化发生错误：%s", e.toString()));
				QYMainActivity.mQYMainActivity.DoCallBack("Error",false,e.toString());
			}
		}
	}
	/**
	 * Builds role and order objects from the JSON request and hands them to the SDK payment UI.
	 * Any missing key makes getString or getInt throw, which skips the payment and sends an Error
	 * callback instead.
	 */
	public void Pay(String jsonStr)
	{
		try
		{
			ToolActivity.Logger("执行Pay支付");
			JSONObject jsonData = new JSONObject(jsonStr);
			GameRoleInfo roleInfo = new GameRoleInfo();
			roleInfo.setServerID(jsonData.getString("SID"));//游戏区服ID
			roleInfo.setServerName(jsonData.getString("ServerName"));//游戏区服名称
			roleInfo.setGameRoleName(jsonData.getString("ActorName"));//游戏角色名称
			roleInfo.setGameRoleID(jsonData.getString("ActorID"));//角色ID
			roleInfo.setGameUserLevel(jsonData.getString("ActorLevel"));//用户角色游戏等级
			roleInfo.setVipLevel(jsonData.getString("ActorVip"));//VIP等级
			roleInfo.setGameBalance(jsonData.getString("balance"));//用户游戏币余额
			roleInfo.setPartyName(jsonData.getString("PartyName"));//帮派名称
			roleInfo.setRoleCreateTime("1111111111");
			OrderInfo orderInfo = new OrderInfo();
			orderInfo.setCpOrderID(System.currentTimeMillis() + "");//请确保游戏侧每笔订单号唯一
			orderInfo.setGoodsName(jsonData.getString("ItemName"));//商品名称
			orderInfo.setCount(1);//请求购买商品个数（不能为0）
			// Amount is in cents: 650 gives 6.5. Because the count is 1, the same value is also set as
			// the unit price.
			orderInfo.setAmount(jsonData.getInt("Amount")/100.0);//总金额与所买商品个数和单价相关
			orderInfo.setGoodsID(jsonData.getString("ItemID"));//商品ID
			orderInfo.setGoodsDesc(jsonData.getString("balance") + jsonData.getString("ItemName"));//商品描述
			orderInfo.setPrice(jsonData.getInt("Amount")/100.0);//商品单价
			orderInfo.setExtrasParams(jsonData.getString("CustomParam"));//此字段在支付成功后服务器回调接口时会原样返回
			// Returns before the payment finishes. Success, failure or cancel reaches the game
			// later as a Pay callback from the PayNotifier.
			Payment.getInstance().pay(QYMainActivity.mActivity, orderInfo, roleInfo);
		}
		catch (Exception e)
		{
			QYMainActivity.mQYMainActivity.DoCallBack("Error",false,e.toString());
			ToolActivity.Logger(String.format("Pay ERROR：%s", e.toString()));
		}
	}
	/**
	 * Asks the SDK to log out. The LogoutNotifier reports the result as LogoutCallBack with an
	 * empty JSON object as payload.
	 */
	public void Logout(String jsonStr)
	{
		ToolActivity.Logger("执行Logout登出");
		try
		{
			User.getInstance().logout(QYMainActivity.mActivity);
		}
		catch (Exception e)
		{
			ToolActivity.Logger(String.format("登出发生错误：%s", e.toString()));
			QYMainActivity.mQYMainActivity.DoCallBack("Error",false,e.toString());
		}
	}
	/**
	 * Reports the current role to the SDK. Gender and the party-role fields are sent empty, and
	 * the friend list is a fixed text. It always returns an empty string, also after an error has
	 * been sent as an Error callback.
	 */
	public String UploadUserData(String jsonStr)
	{
		try
		{
			ToolActivity.Logger("执行UploadUserData上报");
			JSONObject jsonData = new JSONObject(jsonStr);
			GameRoleInfo roleInfo = new GameRoleInfo();
			roleInfo.setServerID(jsonData.getString("SID"));//游戏区服ID
			roleInfo.setServerName(jsonData.getString("ServerName"));//游戏区服名称
			roleInfo.setGameRoleName(jsonData.getString("ActorName"));//游戏角色名称
			roleInfo.setGameRoleID(jsonData.getString("ActorID"));//角色ID
			roleInfo.setGameBalance(jsonData.optString("balance"));//用户游戏币余额
			roleInfo.setVipLevel(jsonData.getString("vip"));//VIP等级
			roleInfo.setGameUserLevel(jsonData.getString("ActorLevel"));//用户角色游戏等级
			roleInfo.setPartyName(jsonData.getString("PartyName"));//帮派名称
			roleInfo.setRoleCreateTime(jsonData.getString("RoleCreateTime"));//角色创建时间
			roleInfo.setPartyId(jsonData.getString("PartyId"));//帮派ID
			roleInfo.setGameRoleGender("");//性别
			roleInfo.setGameRolePower(jsonData.getString("RolePower"));//角色战力
			roleInfo.setPartyRoleId("");//角色所在帮派的ID
			roleInfo.setPartyRoleName("");//角色所在帮派中的名称
			roleInfo.setProfessionId(jsonData.getString("ProfessionId"));//职业ID
			roleInfo.setProfession(jsonData.getString("Profession"));//职业名称
			roleInfo.setFriendlist("无");//好友列表
			// DataType 2 marks a newly created role, so the third argument is true. DataType 1, 3
			// or 4 sends an ordinary update. Any other value, for example 5, builds the role
			// object but sends nothing.
			if( jsonData.getInt("DataType") == 2)
			{
				ToolActivity.Logger("创建角色上报");
				User.getInstance().setGameRoleInfo(QYMainActivity.mActivity, roleInfo, true);
			}
			else if(jsonData.getInt("DataType") == 1 || jsonData.getInt("DataType") == 3 || jsonData.getInt("DataType") == 4)
			{
				ToolActivity.Logger("其他情况上报");
				User.getInstance().setGameRoleInfo(QYMainActivity.mActivity, roleInfo, false);
			}
		}
		catch (Exception e)
		{
			QYMainActivity.mQYMainActivity.DoCallBack("Error",false,e.toString());
			ToolActivity.Logger(String.format("UploadUserData ERROR：%s", e.toString()));
		}
		return "";
	}
	public void SetUserListener()
	{
	}
	/**
	 * @param funcName
	 * @param jsonStr
	 * @return
	 * 	funcName:
	 *		Destory	销毁
	 *		Exit	退出游戏
	 */
	public String ExecCmd(String funcName,String jsonStr)
	{
		// Destory and Exit are accepted with no action. Any other name is only logged, and every
		// path returns null.
		switch (funcName)
		{
			case "Destory":
			return null;
			case "Exit":
			return null;
			default:
				ToolActivity.Logger("找不到ExecCmd："+funcName);
				break;
		}
		return null;
	}
	
	/*    消息回调相关     */
	public void onCreate(Bundle savedInstanceState)
	{
		// Loads the credentials, using the given text as the fallback when a config key is absent.
		// If both permissions are already granted, it initialises the SDK now. Otherwise it
		// requests them with request code 1 and leaves init to onRequestPermissionsResult.
		ToolActivity.Logger("执行OnCreate");
		productCode = ToolActivity.GetAppConfig(QYMainActivity.mContext, "lingxiang_productCode", "获取不到productCode");
		productKey = ToolActivity.GetAppConfig(QYMainActivity.mContext, "lingxiang_productKey", "获取不到productKey");
		ToolActivity.Logger("productCode" + productCode);
		// Only a placeholder is logged for the key, so its value stays out of the log.
		ToolActivity.Logger("productKey***");
		try
		{
			//初始化执行
			ToolActivity.Logger("执行DoInit初始化");
			// Both permissions must be granted. If either one is missing, both are requested
			// together.
			if ((ContextCompat.checkSelfPermission(QYMainActivity.mActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(QYMainActivity.mActivity,  Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
			{
				//有 则执行初始化
				initQkNotifiers();
				ToolActivity.Logger("有 则执行初始化");
				// The notifiers are registered before init so the SDK's init result has a
				// listener, which reports DoInit to the game.
				Sdk.getInstance().init(QYMainActivity.mActivity, productCode, productKey);
				ToolActivity.Logger("执行Sdk.getInstance().init");
				ToolActivity.Logger("执行初始化了");
			}
			else
			{
				//没有 申请权限
				ToolActivity.Logger(" 申请权限  权限数组");
				ActivityCompat.requestPermissions(QYMainActivity.mActivity, new String[]{ Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			}
		}
		catch (Exception e)
		{
			// An exception from the check or from init falls back to requesting the permissions
			// again.
			ToolActivity.Logger("异常  继续申请    ");
			ActivityCompat.requestPermissions(QYMainActivity.mActivity, new String[]{ Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		}
		ToolActivity.Logger("执行OnCreate前");
		// Runs on every path, whether init happened above or waits for the permission result.
		Sdk.getInstance().onCreate(QYMainActivity.mActivity);
		ToolActivity.Logger("执行OnCreate完成");
	}
	public void onResume()
	{
		ToolActivity.Logger("sdk callback : onResume");
		// This and the lifecycle methods below pass the matching activity event to the SDK along
		// with the main activity. The host activity has to call each one for the SDK to follow its
		// state.
		Sdk.getInstance().onResume(QYMainActivity.mActivity);
	}
	public void onPause()
	{		
		ToolActivity.Logger("sdk callback : onPause");
		Sdk.getInstance().onPause(QYMainActivity.mActivity);
	}
	public void onStop()
	{		
		ToolActivity.Logger("sdk callback : onStop");
		Sdk.getInstance().onStop(QYMainActivity.mActivity);
	}
	public void onStart()
	{		
		ToolActivity.Logger("sdk callback : onStart");
		Sdk.getInstance().onStart(QYMainActivity.mActivity);
	}
	public void onRestart()
	{		
		ToolActivity.Logger("sdk callback : onRestart");
		Sdk.getInstance().onRestart(QYMainActivity.mActivity);
	}
	public void onDestroy()
	{		
		ToolActivity.Logger("sdk callback : onDestroy");
		Sdk.getInstance().onDestroy(QYMainActivity.mActivity);
	}
	public void onNewIntent(Intent intent)
	{		
		ToolActivity.Logger("sdk callback : onNewIntent");
		// Unlike the other lifecycle forwards, only the intent is passed, with no activity.
		Sdk.getInstance().onNewIntent(intent);
	}
	public void onActivityResult(int requestCode, int resultCode,Intent data)
	{		
		ToolActivity.Logger("sdk callback : onActivityResult");
		Sdk.getInstance().onActivityResult(QYMainActivity.mActivity, requestCode, resultCode, data);
	}
	public void onConfigurationChanged(Configuration newConfig){
	}
	public void onRestoreInstanceState(Bundle savedInstanceState){
	}
	public void onSaveInstanceState(Bundle outState){
	}
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		// Answers only the request made in onCreate, and a cancelled request (empty results) is
		// left for the next start.
		if (requestCode != 1 || grantResults.length == 0) {
			return;
		}
		ToolActivity.Logger("grantResults[0] is" + grantResults[0]);
		ToolActivity.Logger("PackageManager.PERMISSION_GRANTED is" + PackageManager.PERMISSION_GRANTED);
		// Only the first permission's result decides. If granted, the same order as in onCreate
		// runs: notifiers, then SDK init. Otherwise the process ends with System.exit(0).
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			// Success Log
			ToolActivity.Logger("申请成功");
			//有 则执行初始化
			initQkNotifiers();
			Sdk.getInstance().init(QYMainActivity.mActivity, productCode, productKey);
			ToolActivity.Logger("有 则执行初始化333");
		}
		else
		{
			//失败  这里逻辑以游戏为准 这里只是模拟申请失败 cp方可改为继续申请权限  或者退出游戏  或者其他逻辑
			ToolActivity.Logger("失败  这里逻辑以游戏为准 这里只是模拟申请失败 cp方可改为继续申请权限 或者退出游戏 或者其他逻辑");
			System.exit(0);
		}
	}
	public void onBackPressed(){
	}
	/**
	 * Always reports the key as not consumed.
	 */
	public boolean onKeyDown(int keycode, KeyEvent event){
		return false;
	}
	public void onWindowFocusChanged(boolean hasFocus){
	}
    /**
     * Registers one listener per SDK event. Each one turns the SDK result into a DoCallBack with a
     * fixed name that the game dispatches on. It must run before Sdk init, which is why both init
     * paths call it first.
     */
    private void initQkNotifiers() {
    	/*------------------------------------------------------
    	------------------------1、初始化回调----------------------
    	------------------------------------------------------*/
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
			public void onSuccess() {
	            ToolActivity.Logger("初始化成功");
	            ToolActivity.Logger("m_initFlag化1："+m_initFlag);
	            m_isSDKInitSuccess = true;
	    		// Only the first success sends DoInit. Later successes only keep the flag at 1.
	    		if(m_initFlag == 0){
	    			QYMainActivity.mQYMainActivity.DoCallBack("DoInit",m_isSDKInitSuccess,"");
	    		}
	    		m_initFlag = 1;
	    			ToolActivity.Logger("m_initFlag化2："+m_initFlag);
	    		
			}
			// Failure reaches the game as a failed DoInit with the message. m_initFlag stays 0,
			// so a later DoInit query sends nothing.
			public void onFailed(String message, String trace) {
				ToolActivity.Logger("初始化失败");
				QYMainActivity.mQYMainActivity.DoCallBack("DoInit",false,message);
			}
        });
        /*------------------------------------------------------
    	------------------------2、登录回调------------------------
    	-------------------------------------------------------*/
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            public void onSuccess(UserInfo userInfo)
            {
                ToolActivity.Logger("登录成功");
                ToolActivity.Logger("登录成功 uid:" + userInfo.getUID());
                // Sends token, userName and uid as one JSON string under LoginCallback, then
                // starts the real-name query. A JSON error turns this into a failed LoginCallback
                // carrying the exception text.
                JSONObject json = new JSONObject();
                try {
                    json.put("token",userInfo.getToken()); //Token
                    json.put("userName",userInfo.getUserName()); //服务端在验证token时需要带上username
                    json.put("uid", userInfo.getUID()); //登录UID
                    QYMainActivity.mQYMainActivity.DoCallBack("LoginCallback",true,json.toString());
                    verifyRealName();
                } catch (Exception e){
                    ToolActivity.Logger(e.toString());
                    QYMainActivity.mQYMainActivity.DoCallBack("LoginCallback",false,e.toString());
                }
            }
            public void onFailed(String message, String trace) {
                ToolActivity.Logger("登录失败");
                ToolActivity.Logger("message:" + message + "  trace:" + trace);
                // Failure is reported under the name Login, not LoginCallback, with an empty
                // payload. A cancel sends nothing at all.
                QYMainActivity.mQYMainActivity.DoCallBack("Login",false,"");
            }
            public void onCancel() {
                ToolActivity.Logger("登录取消");
            }
        });
        
        /*------------------------------------------------------
    	------------------------3、注销回调------------------------
    	-------------------------------------------------------*/
        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
			@Override
			public void onFailed(String message, String trace) {
                // Both outcomes use LogoutCallBack with an empty JSON object, so only the flag
                // tells them apart.
                QYMainActivity.mQYMainActivity.DoCallBack("LogoutCallBack",false,"{}");
			}
			@Override
			public void onSuccess() {
				ToolActivity.Logger("注销成功  ");
				QYMainActivity.mQYMainActivity.DoCallBack("LogoutCallBack",true,"{}");
			}
		});
        
        /*------------------------------------------------------
    	------------------------4、切换账号回调-------------------
    	-------------------------------------------------------*/
        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
            public void onSuccess(UserInfo userInfo) {
    			// Every switch outcome is reported under the Login name. A success carries the new
    			// token and uid as JSON, the others a fixed message.
    			JSONObject json = new JSONObject();
    			try{
    				ToolActivity.Logger("切换成功");
    				json.put("token",userInfo.getToken()); //Token
    				json.put("uid",userInfo.getUID());	 //登录UID
        		    QYMainActivity.mQYMainActivity.DoCallBack("Login",true,json.toString());
    			}
    			catch (Exception e){
    				ToolActivity.Logger(e.toString());
    				QYMainActivity.mQYMainActivity.DoCallBack("Login",false,e.toString());
    			}
            }
            public void onFailed(String message, String trace) {
                ToolActivity.Logger("切换失败");
    		    QYMainActivity.mQYMainActivity.DoCallBack("Login",false,"切换账号失败");
            }
            public void onCancel() {
                ToolActivity.Logger("切换取消");
    		    QYMainActivity.mQYMainActivity.DoCallBack("Login",false,"切换账号取消");
            }
        });
        
        /*------------------------------------------------------
    	------------------------5、支付回调------------------------
    	-------------------------------------------------------*/
        //实现支付回调，获取订单信息
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
			// The game gets only Pay with the flag and a fixed text. The SDK and game order IDs
			// appear only in the log.
			public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                ToolActivity.Logger("支付成功");
                ToolActivity.Logger("sdkOrderID" + sdkOrderID);
                ToolActivity.Logger("cpOrderID" + cpOrderID);
    		    QYMainActivity.mQYMainActivity.DoCallBack("Pay",true,"支付成功");
			}
			public void onFailed(String cpOrderID, String message, String trace) {
				ToolActivity.Logger("支付失败");
				ToolActivity.Logger("message" + message);
				ToolActivity.Logger("cpOrderID" + cpOrderID);
				ToolActivity.Logger("trace" + trace);
				QYMainActivity.mQYMainActivity.DoCallBack("Pay", false, "支付失败");
			}
			@Override
			public void onCancel(String cpOrderID) {
                ToolActivity.Logger("支付取消");
                ToolActivity.Logger("cpOrderID" + cpOrderID);
    		    QYMainActivity.mQYMainActivity.DoCallBack("Pay",false,"取消支付");
			}
		});
        
        /*------------------------------------------------------
    	---------------6、sdk退出回调（非游戏退出）-----------------
    	-------------------------------------------------------*/
        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                ToolActivity.Logger("sdk callback : onExit");
                ToolActivity.Logger("kill 进程了");
    			Sdk.getInstance().exit(QYMainActivity.mQYMainActivity);
    			QYMainActivity.mActivity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

            @Override
            public void onFailed(String message, String trace) {
            }
        });
    }
    /**
     * Runs the real-name query on the UI thread, and only when the SDK reports that function 105
     * is supported. If it is not supported, nothing happens.
     */
    private void verifyRealName() {
		Activity activity = QYMainActivity.mQYMainActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 105: 实名认证查询功能
				if (Extend.getInstance().isFunctionSupported(105)) {
					Extend.getInstance().callFunctionWithParamsCallBack(activity, 105,
							new BaseCallBack() {
								@Override
								public void onSuccess(Object... objects) {
											//从objects数据中取出响应的数据进行游戏逻辑处理，objects是SDK返回的数据
											if (objects!=null && objects.length>0) {
												JSONObject jsonObject = (JSONObject) objects[0];
												ToolActivity.Logger("json====="+jsonObject.toString());
												try {
													jsonObject.getString("uid");
													jsonObject.getInt("age");
													jsonObject.getBoolean("realName");
													jsonObject.getBoolean("resumeGame");
													jsonObject.getString("other");
												} catch (JSONException e) {

												}
											}
								}

								@Override
								public void onFailed(Object... objects) {
								}
							}, new Object[0]);
				}
			}
		});
	}
}
