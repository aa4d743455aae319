/*
 * Downloads an APK through the system DownloadManager into the app's external Downloads folder,
 * then opens the installer for it, and reports progress to clients that bind to the service.
 * onStartCommand and onBind both call initDownManager. That method installs at once if a file with
 * the target name already exists; otherwise it enqueues the download and keeps its id in
 * downloadTaskId. The handler polls the download about every 500 ms and passes per-mille progress
 * to the ProgressCallBack registered in DownloadIBinder under the message's what value.
 * DownloadCompleteReceiver waits for the completion broadcast with the matching id and starts
 * installAPK, which finally posts a cleanup message that unbinds the stored connection or stops
 * the service.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.callback.ProgressCallBack;
import com.belrevex.sdk.common.RStrings;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateService extends Service {


	public static final String DOWNLOAD_URL = "downloadUrl";

	public static final String DOWNLOAD_APP_NAME = "download_app_name";

	public static final String DOWNLOAD_Progress_TAG = "downloadProgress";

	/**
	 * Id of the download being awaited, or null when none; set by initDownManager and cleared by
	 * the receiver after handling its completion broadcast.
	 */
	private Long downloadTaskId;

	private DownloadManager manager;

	private DownloadCompleteReceiver receiver;

	public UpdateService() {
	}

	/**
	 * Messages with what 0 and (arg1, arg2) of (1, 0) or (0, 1) are commands: the first shows the
	 * permission toast and the second does cleanup. Every other message is a progress poll, where
	 * what is the callback key and obj is the download id.
	 */
	public Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0 && msg.arg1 == 1 && msg.arg2 == 0) {
				Toast.makeText(getApplicationContext(), RStrings.get("Key_Permission_Msg"), Toast.LENGTH_LONG).show();
				return true;
			}
			if(msg.what == 0 && msg.arg1 == 0 && msg.arg2 == 1) {
				//清除事务
				if (downloadIBinder != null) {
					try {
						// When a client has bound, its stored connection is unbound. stopSelf is
						// used only when no binder was ever created.
						getApplicationContext().unbindService(downloadIBinder.connection);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				} else {
					stopSelf();
				}
				return true;
			}
			Long downloadTaskId = (Long) msg.obj;
			// result holds bytes so far, total bytes and status, or {-1, -1, 0} when the query
			// finds no row.
			final int result[] = getBytesAndStatus(downloadTaskId);

			// A zero total ends polling here, which also avoids dividing by zero below.
			if (result.length != 3 || result[1] == 0) {
				return false;
			}


			if (UpdateService.this.downloadIBinder != null) {
				ProgressCallBack progressCallBack = UpdateService.this.downloadIBinder.progressCallBacks
						.get(msg.what);
				if (progressCallBack != null) {
					// Progress is per mille, so 512 of 2048 bytes gives 250. An exact byte match
					// is forced to 1000 so that a finished download always reports the full value.
					int progress = (int) ((1000.0f * result[0]) / result[1]);
					if(result[0] == result[1]){
						progress = 1000;
					}
					progressCallBack.setProgress(progress);
					// A callback that reached 1000 is dropped, so later polls no longer update it.
					if (progress >= 1000) {
						//清除事务
						UpdateService.this.downloadIBinder.progressCallBacks.remove(msg.what);
					}
				}
			}

			// On success or failure the callback is removed, and once none remain a copy of the
			// message is queued again after 500 ms. Any other status queues the next poll.
			if (DownloadManager.STATUS_SUCCESSFUL == result[2]
					|| DownloadManager.STATUS_FAILED == result[2]) {

				if (UpdateService.this.downloadIBinder != null) {
					UpdateService.this.downloadIBinder.progressCallBacks.remove(msg.what);
					if (UpdateService.this.downloadIBinder.progressCallBacks.size() == 0) {
						//所有进度通知完毕
						try {
							handler.sendMessageDelayed(Message.obtain(msg), 500);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}

				return true;
			} else {
				//继续监听下载进度
				handler.sendMessageDelayed(Message.obtain(msg), 500);
			}

			return false;
		}
	});

	/**
	 * 初始化下载器
	 */
	private long initDownManager(String url, String appName) {

		manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		// The receiver is registered once per service instance and unregistered in onDestroy.
		if (receiver == null) {
			receiver = new DownloadCompleteReceiver();

			registerReceiver(receiver, new IntentFilter(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE));//注册广播监听系统的下载完成事件。
		}

		//设置下载地址
		DownloadManager.Request down = new DownloadManager.Request(
				Uri.parse(url));
		//允许使用的网络类型，这里是移动网络和wifi都可以
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		//显示下载界面
		down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		down.setVisibleInDownloadsUi(true);
		String subPath = appName + ".apk";
		// The file is saved as <appName>.apk in the app-specific Downloads directory, which is the
		// same path checked just below.
		down.setDestinationInExternalFilesDir(this,
				Environment.DIRECTORY_DOWNLOADS, subPath);
		down.setMimeType("application/vnd.android.package-archive");
		File parent = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		File apk = new File(parent, subPath);
		// An existing file with that name is installed without downloading, and 0 is returned in
		// place of a download id.
		if (apk.exists()) {
			Uri uri = Uri.withAppendedPath(Uri.fromFile(parent), subPath);
			installAPK(uri);
			return 0;
		}
		downloadTaskId = manager.enqueue(down);//加入下载队列
		return downloadTaskId;//返回前面生成的下载ID，以后下载成功后可以根据此ID找到对应的下载文件
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent starts nothing.
		if (intent != null) {
			String downloadUrl = intent.getStringExtra(DOWNLOAD_URL);
			String appName = intent.getStringExtra(DOWNLOAD_APP_NAME);
			intent.getIntExtra(DOWNLOAD_Progress_TAG, 0);
			initDownManager(downloadUrl, appName);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Created on the first bind and kept for the life of the service. The handler treats its
	 * presence as a sign that a client is bound.
	 */
	private DownloadIBinder downloadIBinder;

	@Override
	public IBinder onBind(Intent intent) {
		if (downloadIBinder == null) {
			downloadIBinder = new DownloadIBinder();
		}
		// Each bind starts a download from the intent's extras. A nonzero progress tag becomes the
		// what of the first poll, sent after 200 ms, and is also the key under which the client
		// must register its callback through setDownload.
		if (intent != null) {
			String downloadUrl = intent.getStringExtra(DOWNLOAD_URL);
			String appName = intent.getStringExtra(DOWNLOAD_APP_NAME);
			int downloadProgress = intent.getIntExtra(DOWNLOAD_Progress_TAG, 0);
			long taskId = initDownManager(downloadUrl, appName);
			if (downloadProgress != 0) {
				//开始更新进度条
				handler.sendMessageDelayed(Message.obtain(handler, downloadProgress, taskId),
						200);
			}
		}
		return downloadIBinder;
	}

	@Override
	public void onDestroy() {
		if(receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	/**
	 * Resolves the URI to a file path, makes the file readable and launches the package viewer.
	 * From Android N a URI from UriUtil is used instead of a file URI.
	 */
	public void installAPK(Uri apk) {

		//通过Intent安装APK文件
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		LogUtil.i(apk.toString());
		String apkPath = getRealFilePath(getApplicationContext(), apk);
		LogUtil.i(apkPath);
		setPermission(apkPath);
		File file = new File(apkPath);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.setDataAndType(
					UriUtil.getFileUri(getApplicationContext(), file),
					"application/vnd.android.package-archive");

			// When the app targets O or later and may not install packages, the permission toast
			// is requested and the unknown-sources settings screen for this package replaces the
			// install intent.
			if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					try {
						if (!getApplicationContext().getPackageManager().canRequestPackageInstalls()) {

							// Handler command what 0, arg1 1, arg2 0 shows the permission toast.
							Message msg = handler.obtainMessage(0);
							msg.arg1 = 1;
							msg.arg2 = 0;
							handler.sendMessage(msg);

							Uri packageUri = Uri.parse("package:" + getPackageName());
							Intent settingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
							settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent = settingsIntent;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		try {
			startActivity(intent);
			Toast.makeText(getApplicationContext(), RStrings.get("Key_Install_App"), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			LogUtil.e("UpdataService", "installAPK", e);
		}
		//清除事务
		Message msg = handler.obtainMessage(0);
		msg.arg1 = 0;
		msg.arg2 = 1;
		handler.sendMessageDelayed(msg, 500);

	}

	/**
	 * uri转物理路径
	 */
	public static String getRealFilePath(Context context, Uri contentUri) {
		// File URIs and URIs without a scheme return their path. A content URI is looked up
		// through its MediaStore DATA column. Any other scheme, a null cursor or an empty result
		// gives null.
		String res = null;
		if (null == contentUri) {
			return res;
		}

		String scheme = contentUri.getScheme();
		if (null == scheme) {
			res = contentUri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			res = contentUri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver().query(contentUri,
					new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						res = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return res;
	}

	/**
	 * 修改文件权限
	 */
	public static void setPermission(String apkPath) {
		try {
			File apkFile = new File(apkPath);
			// setReadable(true, false) grants read access to every user, not only the owner.
			// Exceptions are only printed.
			apkFile.setReadable(true, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class DownloadCompleteReceiver
			extends BroadcastReceiver {//继承BroadcastReceiver，用来接收系统下载完成广播

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.i("onReceive" + intent.getAction());
			if (intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				//判断是否为前面的下载任务
				long downId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);

				// Broadcasts for other downloads are ignored. The null check has to come first
				// because downloadTaskId is unboxed for the comparison.
				if (null != downloadTaskId
						&& downId == downloadTaskId) {
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(downloadTaskId);
					Cursor cur = manager.query(query);

					if (cur.moveToFirst()) {
						Toast.makeText(context, RStrings.get("Key_Download_Completion"), Toast.LENGTH_SHORT).show();
						int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
						// On success the row's local URI is passed to installAPK; any other status
						// shows the failure toast.
						if (DownloadManager.STATUS_SUCCESSFUL == cur.getInt(columnIndex)) {
							//获取下载文件的本地Uri
							Uri apkUri = Uri.parse(cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
							installAPK(apkUri);
						} else {
							Toast.makeText(context, RStrings.get("Key_Update_App_Fail"), Toast.LENGTH_LONG).show();
						}
						// Clearing the id means a repeated broadcast for the same download finds
						// no match.
						downloadTaskId = null;
					}
					cur.close();

				}

			}
		}

	}

	/**
	 * 查询下载进度
	 */
	public int[] getBytesAndStatus(Long downloadId) {
		// These defaults are returned unchanged when no row matches the id.
		int[] bytesAndStatus = new int[]{-1, -1, 0};
		Cursor c = null;
		try {
			DownloadManager.Query query = new DownloadManager.Query()
					.setFilterById(downloadId);
			c = manager.query(query);
			if (c != null && c.moveToFirst()) {
				bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return bytesAndStatus;
	}
	
	/**
	 * Returned to bound clients. They store their connection here for the later unbind and
	 * register a ProgressCallBack under the same progress tag they sent in the bind intent. A
	 * duplicate tag replaces the earlier callback.
	 */
	public static class DownloadIBinder extends Binder {
		private ServiceConnection connection;
		
		public void setConnection(ServiceConnection connection) {
			this.connection = connection;
		}
		
		private Map<Integer, ProgressCallBack> progressCallBacks = new HashMap<>();

		public void setDownload(int downloadProgress, ProgressCallBack progressCallBack) {
			this.progressCallBacks.put(downloadProgress, progressCallBack);
		}
	}
}
