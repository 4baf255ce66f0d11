/*
 * Sets up process-wide state at app start: it stores the application context in a static field,
 * pre-initialises the analytics SDK, configures the shared image loader, and reads two stored
 * flags. The full analytics init and the trial-expiry check run only when the stored firstRule
 * flag is true. The expiry check then fires only if pay_result is false and the current time is
 * past a fixed cutoff date. appContext must be assigned before initImageLoader runs, because the
 * loader configuration is built from it.
 */
package com.bralerix.watemark;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.umeng.commonsdk.UMConfigure;

import com.bralerix.watemark.util.DateUtil;
import com.bralerix.watemark.util.PreferenceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import manager.TrialManager;

public class WatemarkApplication extends Application {
	public static Context appContext;

	// 初始化图片加载器
	public void initImageLoader() {

		// Decoding as RGB_565 uses two bytes per pixel with no alpha, half the memory of
		// ARGB_8888; memory and disk caching become the default for every display call.
		DisplayImageOptions option = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		// Three loader threads; LIFO order loads the most recently requested image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
				.defaultDisplayImageOptions(option)
				.threadPoolSize(3).denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(2048 * 1024)
				.memoryCacheSizePercentage(13)
				.imageDownloader(new BaseImageDownloader(appContext))
				.tasksProcessingOrder(QueueProcessingType.LIFO)//设置图片队列的执行顺序
				.build();

		ImageLoader.getInstance().init(config);//初始化
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs right after super so classes in secondary dex files are loadable before onCreate.
		MultiDex.install(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first because initImageLoader and the preference reads below depend on it.
		appContext = getApplicationContext();
		//友盟key
		String key = "YOUR_UMENG_APPKEY";
		// The device brand is reported as the channel.
		String  channel = Build.BRAND;
		UMConfigure.preInit(WatemarkApplication.this,key,channel);
		initImageLoader();
		// Both flags default to false when unset, so a fresh install skips full init and the
		// expiry check.
		boolean pay_result=(boolean) PreferenceHelper.get(appContext, "water_data", "pay_result", false);
		boolean firstRule=(boolean) PreferenceHelper.get(appContext, "water_data", "firstRule", false);

		if(firstRule) {
			//确认用户同意隐私政策之后进行初始化
			UMConfigure.init(WatemarkApplication.this,key,channel, UMConfigure.DEVICE_TYPE_PHONE, "");
			//未付费且已过指定日期
			if(!pay_result && (System.currentTimeMillis() > DateUtil.commonChangeUnixDate("yyyy-MM-dd","2025-12-06")*1000L)){
				// Reached when unpaid and now is past the cutoff; the parsed date is multiplied by
				// 1000, treating it as seconds compared against milliseconds.
				TrialManager.getInstance().onTrialExpired(WatemarkApplication.this);
			}

		}
	}


	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

}
