/*
 * Checks a server at most once a day for a newer build of the running app, then downloads,
 * verifies and installs it once the user agrees. checkForUpdate starts CheckTask, whose background
 * step posts app details, reads the version JSON and fetches a download URL. onPostExecute then
 * opens DialogActivity with request code 1000. Fields filled by the check are read later by
 * download and the handler, so the check must succeed on the same instance first.
 */
package com.elvator.common;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import app.hardware.StorageUtils;
import com.elvator.common.storage.ApkFile;
import com.elvator.common.storage.FileHasher;

/**
 * 应用自动更新检查器。
 */
public class UpdateChecker {
	private String packageName; // 当前程序包名
	private int currentVersionCode = -1; // 当前程序版本号
	private String checkUrl = System.getProperty("update.checkurl", "https://update.example/market/checkupdate.do"); // 自动检查请求的URL
	private SharedPreferences prefs; // 当前配置文件
	private Activity activity; // 当前运行的Activity
	private CheckTask checkTask = null; // 检查任务，用于异步启动更新检查

	private String latestVersion; // 最新程序版本号
	private int latestCode; // 最新程序版本Code
	private String updateDesc; // 版本更新描述信息

	private String downloadUrl; // 下载地址
	private long fileSize; // 文件尺寸
	private String fileMd5; // 文件MD5
	private String fileName = null;

	public UpdateChecker(String fileName, String name, Activity act)  {
		packageName = act.getPackageName();
		this.fileName = fileName;
		activity = act;
		prefs = PreferenceManager.getDefaultSharedPreferences(act);
	}

	public void checkForUpdate() {
		currentVersionCode = AppUtils.getAppVersionCode(activity, packageName);
		// The last check time is a millisecond string stored under the package name plus
		// "LastCheck", and a missing entry counts as 0, so the first call checks at once when the
		// network is up. The value is written only after a successful reply, so failed checks
		// retry on the next call.
		String prevCheckTimeStr = prefs.getString(packageName + "LastCheck", null);
		long prevCheckTime = (prevCheckTimeStr == null) ? 0 : Long.valueOf(prevCheckTimeStr);
		if (AppHelper.isNetworkAvailable(activity) && (System.currentTimeMillis() - prevCheckTime > DateUtils.DAY_IN_MILLIS)) {
			// An AsyncTask runs only once, so a new task is made unless one is still pending or
			// running, in which case the call returns.
			if (checkTask == null || checkTask.getStatus() == AsyncTask.Status.FINISHED) {
				checkTask = new CheckTask();
			} else {
			    return;
			}
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// From Ice Cream Sandwich on, a new cached pool runs the task at once instead of
				// queuing it on the shared serial executor.
				checkTask.executeOnExecutor(Executors.newCachedThreadPool());
			} else {
				checkTask.execute();	
			}
		}
	}

	private class CheckTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			String imei = StorageUtils.getDeviceId(activity);
			String version = SpeechManager.getInstance().getVersion();

			try {
				DefaultHttpClient client = new DefaultHttpClient();
				// 检查更新请求
				HttpPost httpRequest = new HttpPost(checkUrl);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				// The name is the last package segment, so com.elvator.music sends "music"; the
				// "mac" field carries the speech version.
				parameters.add(new BasicNameValuePair("name", packageName.substring(packageName.lastIndexOf(".") + 1)));
				parameters.add(new BasicNameValuePair("version", AppUtils.getAppVersionName(activity, packageName)));
				parameters.add(new BasicNameValuePair("buildkey", AppHelper.getBuildKey()));
				parameters.add(new BasicNameValuePair("androidversion", android.os.Build.VERSION.RELEASE));
				parameters.add(new BasicNameValuePair("imei", imei));
				parameters.add(new BasicNameValuePair("mac", version));
				httpRequest.setEntity(new UrlEncodedFormEntity(parameters, "UTF-8"));
				HttpResponse httpResponse = client.execute(httpRequest);
				// 解析更新请求结果
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());
					JSONObject jo = new JSONObject(strResult);
					boolean success = jo.getBoolean("success");
					if (success) {
						latestVersion = jo.getString("version");
						latestCode = jo.getInt("code");
						updateDesc = jo.getString("desc");
						fileSize = jo.getLong("size");
						fileMd5 = jo.getString("md5");
						SpeechManager.getInstance().removeExpiredUserKey(activity);
						prefs.edit().putString(packageName + "LastCheck", String.valueOf(System.currentTimeMillis())).commit();

						if (latestCode > currentVersionCode) { // 检查到新版本
							int retries = 10;
							// Waits at most 10 × 20 ms = 200 ms for the speech service before
							// reading the AppUpdateWarnning setting, which defaults to true.
							while (retries-- > 0 && SpeechManager.getInstance().getServiceOrNull() == null) {
								try {
									Thread.sleep(20);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							boolean autoUpdate = SpeechManager.getInstance().getBooleanSetting("AppUpdateWarnning", true);
							// 允许更新提醒
							if (autoUpdate) {
								// 获取下载地址
								HttpPost httpDownload = new HttpPost(System.getProperty("update.fullurl", "https://download.example:8080/MarketSite/getfullurl.do"));
								parameters = new ArrayList<NameValuePair>();
								parameters.add(new BasicNameValuePair("package", packageName));
								parameters.add(new BasicNameValuePair("from", "checkUpdate"));
								httpDownload.setEntity(new UrlEncodedFormEntity(parameters));
								HttpResponse downloadResponse = client.execute(httpDownload);
								if (downloadResponse.getStatusLine().getStatusCode() == 200) {
									strResult = EntityUtils.toString(downloadResponse.getEntity());
									JSONObject downloadJo = new JSONObject(strResult);
									String filepath = downloadJo.getString("filePath");
									String mirror = downloadJo.getString("mirror");
									if (filepath != null && filepath.length() > 0) {
										// Only a non-empty filePath gives a result: the mirror
										// prefix is joined to the form-encoded path, so "a b.apk"
										// becomes "a+b.apk". A non-200 reply, a false success
										// flag, no newer code or any exception all end in false.
										downloadUrl = mirror + URLEncoder.encode(filepath, "utf-8");
										return true;
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			if (success) {
				Intent intent = new Intent(activity, DialogActivity.class);
				intent.putExtra("PromptString", "检测到新版本" + latestVersion + ",\n" + updateDesc + "您确定要升级吗？");
				activity.startActivityForResult(intent,
						1000);
			}
		}

	}

	/**
	 * 用户确认升级后（请求1000返回RESULT_OK）调用：把downloadUrl下载到消息1读取的位置，
	 * 下载中发消息2（进度），完成发消息1，失败发消息3。
	 */
	public void download() {
		new Thread() {
			@Override
			public void run() {
				// Saves under the 下载 folder of the app storage directory with the constructor's
				// file name, the same path that message 1 later verifies.
				File file = new File(AppHelper.getStorageDir(activity), "下载/" + fileName);
				try {
					HttpResponse response = new DefaultHttpClient().execute(new HttpGet(downloadUrl));
					if (response.getStatusLine().getStatusCode() != 200) {
						throw new IOException(response.getStatusLine().toString());
					}
					file.getParentFile().mkdirs();
					long total = fileSize, done = 0;
					byte[] buffer = new byte[8192];
					try (InputStream in = response.getEntity().getContent();
						 OutputStream out = new FileOutputStream(file)) {
						for (int n; (n = in.read(buffer)) != -1; ) {
							out.write(buffer, 0, n);
							done += n;
							// Progress is posted only when the whole percentage changes: with
							// fileSize 1000, a read taking done from 8 to 16 moves 0 to 1 and
							// posts 1. A reported size of zero or less posts no progress.
							if (total > 0 && done * 100 / total != (done - n) * 100 / total) {
								handler.obtainMessage(2, (int) (done * 100 / total), 0).sendToTarget();
							}
						}
					}
					// Sent after try-with-resources has closed the streams, so the file is
					// complete before it is checked.
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(3, e.toString()).sendToTarget();
				}
			}
		}.start();
	}

	private int progress = 0;
	private boolean progressNotified = false;
	/**
	 * Created without a Looper argument, so it handles messages on the thread that built the
	 * UpdateChecker, which must have a Looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: // 下载进度
				progress = msg.arg1;
				// Only one progress announcement plays at a time; percentages that arrive while it
				// speaks update progress but are not spoken, and the flag clears when the speech
				// ends.
				if (!progressNotified) {
					progressNotified = true;
					SpeechManager.getInstance().speakThenRun("已下载百分之" + progress, new Runnable() {
						@Override
						public void run() {
							progressNotified = false;
						}
					});
				}
				break;
			case 1: // 下载完成
				String path = AppHelper.getStorageDir(activity).getAbsolutePath()
						+ "/下载/" + fileName;
				ApkFile apk = ApkFile.load(activity, path);
				String name = apk.getPackageName();
				String md5 = FileHasher.md5(path);
				long fileSize = apk.getFileSize();
				// The file is accepted only if its size is within 512 bytes of the reported size,
				// its MD5 equals the reported one and its package name matches this app; otherwise
				// it is deleted.
				if (Math.abs(UpdateChecker.this.fileSize - fileSize) >= 512
						|| !md5.equals(UpdateChecker.this.fileMd5)
						|| !packageName.equals(name)) {
					SpeechManager.getInstance().speak("下载失败，文件校验失败，请稍候再试！");
					apk.delete();
				} else {
					SpeechManager.getInstance().speakToEnd("下载成功,开始安装...");
					AppHelper.installApk(activity, path);
				}
				break;
			case 3: // 下载失败
				String errorMsg = (String) msg.obj;
				SpeechManager.getInstance().speak("下载失败，请稍候再试！");
				Toast.makeText(activity, "Fail:" + errorMsg,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
}
