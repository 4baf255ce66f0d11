package com.bralerix.watemark;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.umeng.commonsdk.UMConfigure;

import k3.c_2;
import k3.e_2;

import l3.d_2;
import l3.g_2;

import manager.TrialManager;

import p3.a_2;

import utils.DateUtils;
import utils.SpUtils;

public class WatemarkApplication extends Application {
	public static Context appContext;

	// 初始化图片加载器
	public void initImageLoader() {

		c_2 option = new c_2.b_2()
				.y(d_2.EXACTLY)
				.t(Bitmap.Config.RGB_565)//设置图片的解码类型
				.v(true)
				.w(true)
				.u();

		e_2 config = new e_2.b_2(appContext)
				.u(option)
				.B(3).v()
				.y(2048 * 1024)
				.z(13)
				.w(new a_2(appContext))
				.A(g_2.LIFO)//设置图片队列的执行顺序
				.t();

		k3.d_2.e().f(config);//初始化
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate, so classes kept in secondary dex files
		// can load on platforms without native multidex support.
		MultiDex.install(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Store the application context before initImageLoader, which passes appContext to its
		// builders; setting it later would pass null.
		appContext = getApplicationContext();
		//友盟key
		String key = "YOUR_UMENG_APPKEY";
		String  channel = Build.BRAND;
		UMConfigure.preInit(WatemarkApplication.this,key,channel);
		initImageLoader();
		// Both flags read false when never saved, so a fresh install skips full init and the trial
		// check.
		boolean pay_result=(boolean) SpUtils.get(appContext, "water_data", "pay_result", false);
		boolean firstRule=(boolean) SpUtils.get(appContext, "water_data", "firstRule", false);

		// preInit above runs on every start, while full init and the trial check wait until
		// firstRule has been stored as true.
		if(firstRule) {
			//确认用户同意隐私政策之后进行初始化
			UMConfigure.init(WatemarkApplication.this,key,channel, UMConfigure.DEVICE_TYPE_PHONE, "");
			//未付费且已过指定日期
			if(!pay_result && (System.currentTimeMillis() > DateUtils.getTimestamp("yyyy-MM-dd","2025-12-06")*1000L)){
				TrialManager.getInstance().onTrialExpired(WatemarkApplication.this);
			}

		}
	}


	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

}
