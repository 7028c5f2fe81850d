/*
 * Shows an APK file as a list entry whose title, description, icon and action depend on the
 * package inside it. startLoading starts one background thread running run, which parses the
 * archive through reflection on platform classes, reads label, icon and version, then compares the
 * version with any installed package in checkInstallState. run ends by setting loaded and posting
 * message 0 to the given handler. Until loaded is set, getItem and getTimeDetail fall back to
 * plain file text and getIcon to a generic APK drawable. getSpeakString parses synchronously when
 * no load was started, and turns version digits into Chinese numerals for speech.
 */
package com.elvator.filemanager;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.elvator.support.ui.CommonListActivity;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApkFileItem extends FileItem implements Runnable
{
	private final CommonListActivity activity;

	/**
	 * Each state pairs a status tag, appended to the app name in getItem, with the label that
	 * getActionText returns for the item's action.
	 */
	enum InstallState {
		UNINSTALLED("[未安装]", "安装"),
		UPGRADE("[可升级]", "升级"),
		DOWNGRADE("[旧版本]", "替换"),
		INSTALLED("[已安装]", "运行");
		
		private final String statusText;
		private final String actionText;
		InstallState(String status, String action) {
			this.statusText = status;
			this.actionText = action;
		}
	};
	private InstallState installState = InstallState.UNINSTALLED;
	
	private String versionName;
	private int versionCode;
	private String appName;
	private String packageName;
	private Drawable icon;
	
	/**
	 * started keeps a second parse from starting, whether asked for by startLoading or
	 * getSpeakString; loaded is set only at the end of a parse that got through, and gates every
	 * display use of the parsed fields.
	 */
	private boolean started = false, loaded = false;
	private Handler handler;
	
	public ApkFileItem(CommonListActivity activity, File file) {
		super(file);
		this.activity = activity;
		isDummy = true;
	}
	
	/**
	 * Replaces each ASCII digit with the character at that digit's index in the numeral string,
	 * one digit at a time, then replaces each dot; for example "2.10" gives one numeral per digit,
	 * with '1' and '0' kept as two characters rather than read as ten.
	 */
	private String convertDigitsToChinese(String str) {
		Pattern pattern = Pattern.compile("[0-9]");
		Matcher matcher = pattern.matcher(str);

		while (matcher.find()) {
			// 修改第一个数字
			int i = matcher.start();
			char ch = "零一二三四五六七八九十".charAt(Integer.parseInt(str.substring(i, i + 1)));

			// replaceFirst resets the matcher and replaces the first digit of the whole string,
			// which is the digit just found because every earlier digit was already replaced.
			str = matcher.replaceFirst(String.valueOf(ch));
			matcher = pattern.matcher(str);
			// 从i(包括i)开始搜寻数字
			matcher.region(i, str.length());
		}
		
		return str.replace('.', '点');
	}
	
	@Override
	protected String getTimeDetail(boolean isSpeakString) {
		// When loaded, the text is a version prefix with versionName, then infoText, then the
		// file's modified date, joined by commas.
		if(loaded && installState != null) {
			String versionInfo = "版本:" + versionName;
			return versionInfo + "," + infoText + "," + FileUtils.formatDate(getFile().lastModified(), isSpeakString);
		} else {
			return super.getTimeDetail(isSpeakString);
		}
	}
	
	@Override
	public void startLoading(Handler handler) {
		if(!started) {
			started = true;
			this.handler = handler;
			new Thread(this).start();
		}
	}
	
	@Override
	protected String getDescription() {
		return getTimeDetail(false);
	}

	@Override
	protected Drawable getIcon() {
		if(icon == null) return activity.getResources().getDrawable(R.drawable.ic_apk);
		return icon;
	}
	
	@Override
	protected String getItem() {
		if(loaded && installState != null) {
			return appName + installState.statusText + getItemSuffix();
		} else {
			return super.getItem();
		}
	}
	
	@Override
	protected String getSpeakString() {
		// With no load started, the parse runs here on the calling thread so the spoken text can
		// include the app details.
		if(!started) {
			started = true;
			run();
		}
		
		String speakString = super.getSpeakString();
		// 朗读时需要将版本号转发为中文数字
		if(!TextUtils.isEmpty(versionName)) {
			String chineseVersion = convertDigitsToChinese(versionName);
			// Only the literal versionName text inside the spoken string is swapped, so other
			// digits, such as those of the date, stay as they are.
			speakString = speakString.replace(versionName, chineseVersion);
		}
		return speakString;
	}
	
	public void checkInstallState() {
		// Before a parse sets packageName there is nothing to look up, and installState keeps its
		// value, UNINSTALLED at first.
		if(packageName == null) {
			return;
		}
		
		try {
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(packageName, 0);
			// Example: an installed versionCode of 5 against an archive with 7 gives UPGRADE, 9
			// gives DOWNGRADE, and equal codes give INSTALLED.
			installState = packageInfo.versionCode > versionCode ? InstallState.DOWNGRADE : 
				packageInfo.versionCode < versionCode ? InstallState.UPGRADE : InstallState.INSTALLED;
        } catch (PackageManager.NameNotFoundException e) {
        	installState = InstallState.UNINSTALLED;
        }
	}
	
	public String getActionText() {
		return installState.actionText;
	}

	@Override
	public void run() {
		super.run();
		
		try {
			Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
			Class<?>[] packageParserClassArg = new Class<?>[]{String.class};
			Constructor<?> constructor = null;
			Object packageParser = null;
			Method parserMethod = null;
			Object[] methodArgs = null;
			
			DisplayMetrics metrics = null;
			
			// The do-while(false) lets break jump past the rest of the block when the one-String
			// constructor is absent, leaving constructor null for the fallback below.
			do {
				try {
					constructor = packageParserClass.getConstructor(packageParserClassArg);
					methodArgs = new Object[]{getFile().getPath()};
				} catch (NoSuchMethodException e) {
					break;
				}
				
				packageParser = constructor.newInstance(methodArgs);
	      
				try {
					metrics = new DisplayMetrics();
		            metrics.setToDefaults();
		            parserMethod = packageParserClass.getDeclaredMethod("parsePackage", new Class[]{ File.class, String.class, DisplayMetrics.class, int.class });
		            methodArgs = new Object[]{getFile(), getFile().getPath(), metrics, 0};
				} catch (NoSuchMethodException e) {
					
				}
			} while(false);
			
			// Without the path constructor, the no-argument constructor and the two-argument
			// parsePackage(File, int) are used instead.
			if(constructor == null) {
				packageParser = packageParserClass.getConstructor().newInstance();
				parserMethod = packageParserClass.getDeclaredMethod("parsePackage", new Class[]{File.class, int.class});
				methodArgs = new Object[]{getFile(), 0};
			}
			
			// 执行 pkgParser.parsePackage(sourceFile, flags); 这里返回 package 对象
	        Object pkg = parserMethod.invoke(packageParser, methodArgs);
	        if(pkg == null) return;
	        
	        Field applicationInfoField = pkg.getClass().getDeclaredField("applicationInfo");
	        if(applicationInfoField.get(pkg) == null) return;
	        
	        // 从pkg中取得 applicationinfo 信息
	        ApplicationInfo applicationInfo = (ApplicationInfo) applicationInfoField.get(pkg);
	        Class<?> assetManagerClass = Class.forName("android.content.res.AssetManager");
	        // A fresh AssetManager given only the APK path, wrapped in Resources with this
	        // activity's display metrics and configuration, lets the resource ids in
	        // applicationInfo resolve against the archive's own resources.
	        Object assetManager = assetManagerClass.newInstance();
	        Method addAssetPathMethod = assetManagerClass.getDeclaredMethod("addAssetPath", new Class[]{String.class});
	        addAssetPathMethod.invoke(assetManager, new Object[]{getFile().getPath()});
	        Resources defaultResources = activity.getResources();
	        Resources apkResources = Resources.class.getConstructor(new Class[]{ assetManager.getClass(), defaultResources.getDisplayMetrics().getClass(), defaultResources.getConfiguration().getClass() })
	            .newInstance(new Object[] {assetManager, defaultResources.getDisplayMetrics(), defaultResources.getConfiguration()});

	        PackageManager pm = activity.getPackageManager();
	        if(applicationInfo == null) return;

	        // An icon id of 0 means no icon; icon then stays null and getIcon shows the generic
	        // APK drawable.
	        Drawable appIcon = applicationInfo.icon != 0 ? apkResources.getDrawable(applicationInfo.icon) : null;
			String appLabel;
			// The label comes from the archive's string resource when labelRes is set, otherwise
			// from loadLabel, and from the file name when that is empty.
			if (applicationInfo.labelRes != 0) {
				appLabel = apkResources.getText(applicationInfo.labelRes).toString();//得到应用程序的名字
			} else {
				appLabel = applicationInfo.loadLabel(pm).toString();
				if (TextUtils.isEmpty(appLabel)) appLabel = getFileName();
			}
			// The icon and label are read, so the archive the asset manager holds open is released.
			((AssetManager) assetManager).close();

			String packageName = applicationInfo.packageName;
			String versionName = null;
			int versionCode = 0;
			
			// If the archive info cannot be read, versionName stays null and versionCode 0, and
			// checkInstallState compares against that.
			PackageInfo packageInfo = pm.getPackageArchiveInfo(getFile().getPath(), PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				versionName = packageInfo.versionName;
				versionCode = packageInfo.versionCode;
			}
			// Fields are assigned only after everything was read, so a failure part way leaves the
			// earlier values in place and loaded false.
			icon = appIcon;
			appName = appLabel;
			this.packageName = packageName;
			this.versionName = versionName;
			this.versionCode = versionCode;
			
			checkInstallState();
			
			loaded = true;
			// Posts empty message 0 so the handler's owner can refresh the entry now that loaded
			// is true.
			handler.sendEmptyMessage(0);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
