/*
 * Main menu screen. Each tool button stores a numeric code in the type field, and
 * requestPermissions turns that code into an Intent for the video list, picture list or traceless
 * screen once the storage write permission is held. A carousel of bundled images links to article
 * pages through onCarouselClick. For users whose stored payment flag is false, and only after a
 * fixed cutoff date, an interstitial ad is built and loaded; mHandler then shows it about a second
 * after onADReceive unless onRenderFail has flagged the render. On first launch an agreement
 * dialog must be confirmed, and a WX API registration is renewed by a broadcast receiver that
 * onDestroy unregisters.
 */
package com.bralerix.watemark;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bralerix.watemark.activity.OrderActivity;
import com.bralerix.watemark.activity.PersonActivity;
import com.bralerix.watemark.activity.PicListActivity;
import com.bralerix.watemark.activity.TracelessActivity;
import com.bralerix.watemark.activity.VideoListActivity;
import com.bralerix.watemark.activity.WebViewActivity;
import com.bralerix.watemark.ad.ADManager;
import com.bralerix.watemark.base.BaseActivity;
import com.bralerix.watemark.util.DateUtil;
import com.bralerix.watemark.util.PreferenceHelper;
import com.bralerix.watemark.widget.AgreementDialog;
import com.bralerix.watemark.widget.carousel.CarouselFragment;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Serves as click listener for its own views and for the carousel, and as listener for both
 * interstitial events and ad video events, so every callback below arrives on this one instance.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, CarouselFragment.OnCarouselClickListener, UnifiedInterstitialADListener, UnifiedInterstitialMediaListener {
    /**
     * The request code passed to ActivityCompat.requestPermissions below.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Bundled asset page passed as the second argument of setUrlAndTitle in showRule.
     */
    private static final String agreeUrl = "file:///android_asset/yh.html";
    /**
     * Bundled asset page passed as the first argument of setUrlAndTitle in showRule.
     */
    private static final String ruleUrl = "file:///android_asset/ys.html";
    /**
     * Kept in a field so the refresh receiver can register the same instance again.
     */
    private IWXAPI api;
    private BroadcastReceiver wxRefreshReceiver;
    /**
     * Stays null for users who skip the ad branch in initCarousel; the handler and onDestroy both
     * check for that before use.
     */
    private UnifiedInterstitialAD iad;
    /**
     * Set by onRenderFail and cleared in getIAD; while true, mHandler does not show the ad.
     */
    private boolean isRenderFail;
    private ImageView ivPerson;
    /**
     * Looked up from the layout in initCarousel; it is also the source of onCarouselClick events.
     */
    private CarouselFragment mAdFragment;
    private ADManager mManager;
    private RelativeLayout rlOpen;
    private TextView tvBackPlay;
    private TextView tvBgm;
    private TextView tvClear;
    private TextView tvClip;
    private TextView tvCute;
    private TextView tvGetMusic;
    private TextView tvLogo;
    private TextView tvPicRemove;
    private TextView tvRemoveMusic;
    private TextView tvSpeed;
    private TextView tvText;
    private TextView tvTurn;
    private TextView tvTurnPic;
    private TextView tvTurnVideo;
    private TextView tvWater;
    /**
     * Feature code written by onClick and read by requestPermissions; codes 1 to 15 pick a
     * destination, and any other value opens nothing.
     */
    private int type;
    /**
     * Both read and write are requested, although requestPermissions checks only the write
     * permission when deciding whether to ask.
     */
    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    // Shows the interstitial once it has been received and rendered
    private Handler mHandler = new Handler() {
        // Runs for the delayed message posted by onADReceive. The three checks cover users who
        // never got an ad, an ad that isValid rejects at that moment, and a render failure
        // reported during the delay.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (MainActivity.this.iad != null && MainActivity.this.iad.isValid() && !MainActivity.this.isRenderFail) {
                MainActivity.this.iad.show();
            }
        }
    };

    @Override
    protected int initLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, 0);
        // Registering here is what lets onDestroy unregister the receiver later.
        regToWx();
        this.ivPerson = findViewById(R.id.iv_person);
        this.ivPerson.setOnClickListener(this);
        this.tvWater = findViewById(R.id.tv_water);
        this.tvClear = findViewById(R.id.tv_clear);
        this.tvPicRemove = findViewById(R.id.tv_pic_remove);
        this.tvClip = findViewById(R.id.tv_clip);
        this.tvCute = findViewById(R.id.tv_cute);
        this.tvTurn = findViewById(R.id.tv_turn);
        this.tvText = findViewById(R.id.tv_text);
        this.tvLogo = findViewById(R.id.tv_logo);
        this.tvBgm = findViewById(R.id.tv_bgm);
        this.tvRemoveMusic = findViewById(R.id.tv_remove_music);
        this.tvGetMusic = findViewById(R.id.tv_get_music);
        this.tvSpeed = findViewById(R.id.tv_speed);
        this.tvBackPlay = findViewById(R.id.tv_back_play);
        this.tvTurnPic = findViewById(R.id.tv_turn_pic);
        this.tvTurnVideo = findViewById(R.id.tv_turn_video);
        this.rlOpen = findViewById(R.id.rl_open);
        // Each of the fifteen feature views and the open banner route through the single onClick
        // switch below, keyed on view id.
        this.tvWater.setOnClickListener(this);
        this.tvClear.setOnClickListener(this);
        this.tvPicRemove.setOnClickListener(this);
        this.tvClip.setOnClickListener(this);
        this.tvCute.setOnClickListener(this);
        this.tvTurn.setOnClickListener(this);
        this.tvText.setOnClickListener(this);
        this.tvLogo.setOnClickListener(this);
        this.tvBgm.setOnClickListener(this);
        this.tvRemoveMusic.setOnClickListener(this);
        this.tvGetMusic.setOnClickListener(this);
        this.tvSpeed.setOnClickListener(this);
        this.tvBackPlay.setOnClickListener(this);
        this.tvTurnPic.setOnClickListener(this);
        this.tvTurnVideo.setOnClickListener(this);
        this.rlOpen.setOnClickListener(this);
        initCarousel();
    }

    private void initCarousel() {
        // Expects the layout to host a CarouselFragment under fragment_ad, because the next line
        // calls it without a null check.
        this.mAdFragment = (CarouselFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_ad);
        this.mAdFragment.setCornerRadius(8.0f);
        // Four entries, the last of them null, go in as the first argument of updateDatas
        // alongside the five bitmaps built below.
        Object[] str = {"123", "123", "123", null};
        ArrayList<Bitmap> bmp = new ArrayList<>();
        Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_ad1);
        Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_ad2);
        Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_ad3);
        // The order ends up as icon_ad3, icon_ad1, icon_ad2, icon_ad3, icon_ad1, so the outer
        // images repeat around the middle three.
        bmp.add(bitmap3);
        bmp.add(bitmap1);
        bmp.add(bitmap2);
        bmp.add(bitmap3);
        bmp.add(bitmap1);
        this.mAdFragment.updateDatas(str, R.drawable.selector_indicator, bmp);
        // Carousel taps arrive in onCarouselClick with a position index.
        this.mAdFragment.setOnClickListener(this);
        // Interstitial ads only for unpaid users and only after the cutoff date
        if (!PreferenceHelper.get(this.mContext, "water_data", "pay_result", false).booleanValue() && System.currentTimeMillis() > DateUtil.commonChangeUnixDate("yyyy-MM-dd", "2022-03-24") * 1000L) {
            // Reached only when pay_result is false (an absent value counts as false) and the
            // millisecond clock is past the cutoff, whose seconds value is scaled by 1000. getIAD
            // must run before setVideoOption and loadAD, because both use the iad field it
            // assigns. The result arrives later through onADReceive or onNoAD.
            this.mManager = ADManager.getInstance();
            this.iad = getIAD();
            setVideoOption();
            this.iad.loadAD();
        }
    }

    /**
     * Resets isRenderFail so that an earlier failed render cannot block the next show. On the
     * single call from initCarousel the field is still null, so a fresh ad is created with this
     * activity as both ad and media listener, tagged as interstitial in its load parameters.
     */
    private UnifiedInterstitialAD getIAD() {
        if (this.iad != null) {
            this.iad.close();
            this.iad.destroy();
        }
        this.isRenderFail = false;
        if (this.iad == null) {
            this.iad = new UnifiedInterstitialAD(this, "YOUR_AD_POSITION_ID", this);
            this.iad.setMediaListener(this);
            this.iad.setLoadAdParams(getLoadAdParams("interstitial"));
        }
        return this.iad;
    }

    /**
     * Video in the ad auto-plays muted and plays with sound on the detail page. The auto-play
     * policy and the maximum duration are raw numbers defined by the ad SDK.
     */
    private void setVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        VideoOption videoOption = builder.setAutoPlayMuted(true).setAutoPlayPolicy(1).setDetailPageMuted(false).build();
        this.iad.setVideoOption(videoOption);
        this.iad.setMaxVideoDuration(20);
    }

    /**
     * Wraps the given tag in a one-entry map under custom_key and attaches it as developer extra
     * data; initCarousel passes interstitial.
     */
    private LoadAdParams getLoadAdParams(String mCustomData) {
        HashMap<String, String> customInfoMap = new HashMap<>();
        customInfoMap.put("custom_key", mCustomData);
        LoadAdParams params = new LoadAdParams();
        params.setDevExtra(customInfoMap);
        return params;
    }

    /**
     * Entry point for every feature button. Without write permission it only asks for the storage
     * permissions and returns, so nothing opens on that call. With the permission, it makes sure
     * the folder exists and starts the screen for the current type.
     */
    public void requestPermissions(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            return;
        }
        // Creates a named folder at the root of external storage if it is absent; the result of
        // mkdir is ignored, so a failure here does not stop navigation.
        File file = new File(Environment.getExternalStorageDirectory(), "免费去水印");
        if (!file.exists()) {
            file.mkdir();
        }
        // Codes 1 to 13 all open VideoListActivity with a type extra, which equals the code except
        // in the case of 13.
        Intent intent = new Intent(this, VideoListActivity.class);
        switch (this.type) {
            case 1:
                intent.putExtra("type", 1);
                startActivity(intent);
                return;
            case 2:
                intent.putExtra("type", 2);
                startActivity(intent);
                return;
            case 3:
                intent.putExtra("type", 3);
                startActivity(intent);
                return;
            case 4:
                intent.putExtra("type", 4);
                startActivity(intent);
                return;
            case 5:
                intent.putExtra("type", 5);
                startActivity(intent);
                return;
            case 6:
                intent.putExtra("type", 6);
                startActivity(intent);
                return;
            case 7:
                intent.putExtra("type", 7);
                startActivity(intent);
                return;
            case 8:
                intent.putExtra("type", 8);
                startActivity(intent);
                return;
            case 9:
                intent.putExtra("type", 9);
                startActivity(intent);
                return;
            case 10:
                intent.putExtra("type", 10);
                startActivity(intent);
                return;
            case 11:
                intent.putExtra("type", 11);
                startActivity(intent);
                return;
            case 12:
                intent.putExtra("type", 12);
                startActivity(intent);
                return;
            case 13:
                // The watermark button sends 0 rather than 13. For example, tapping tv_water sets
                // type 13, and VideoListActivity receives type 0.
                intent.putExtra("type", 0);
                startActivity(intent);
                return;
            case 14:
                // The from extra tells PicListActivity which screen opened it.
                Intent picListIntent = new Intent(this, PicListActivity.class);
                picListIntent.putExtra("from", "MainActivity");
                startActivity(picListIntent);
                return;
            case 15:
                startActivity(new Intent(this, TracelessActivity.class));
                return;
            // Any other code, such as 0, starts nothing, although the folder has already been
            // created by this point.
            default:
                return;
        }
    }

    @Override
    protected void initData() {
        // The only data step is the first-run agreement check.
        showRule();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read again on every start, so a value stored while this screen was hidden is picked up
        // on return; an empty or absent value skips loading.
        String headImageUrl = PreferenceHelper.get(this.mContext, "user_data", "headimgurl", "");
        if (!TextUtils.isEmpty(headImageUrl)) {
            ImageLoader.getInstance().loadImage(headImageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                // Only success updates the avatar; failure and cancellation leave the current
                // image in place.
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Any exception while setting the bitmap is swallowed, and the old image
                    // stays.
                    try {
                        MainActivity.this.ivPerson.setImageBitmap(loadedImage);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }

    /**
     * Returns at once when firstRule is stored true; otherwise it shows the agreement dialog.
     */
    private void showRule() {
        if (PreferenceHelper.get(this.mContext, "water_data", "firstRule", false).booleanValue()) {
            return;
        }
        AgreementDialog dialog = new AgreementDialog(this.mContext, new AgreementDialog.DialogListener() {
            @Override
            public void onConfirmClick(Dialog dialog2) {
                // Stored only on confirm, so until the user confirms, the dialog appears on every
                // call.
                PreferenceHelper.put(MainActivity.this.mContext, "water_data", "firstRule", true);
            }

            @Override
            public void onCancelClick(Dialog dialog2) {
                // Declining calls finishAll rather than only dismissing the dialog.
                MainActivity.this.finishAll();
            }
        });
        dialog.show();
        // The pages are set after show(), with the rule page first and the agreement page second.
        dialog.setUrlAndTitle(ruleUrl, agreeUrl);
    }

    /**
     * Maps each view id to a feature code and hands off to requestPermissions. The profile and
     * open-banner views start their screens directly, without any permission check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // type is reset to 0 here even though PersonActivity opens directly.
            case R.id.iv_person:
                this.type = 0;
                startActivity(new Intent(this, PersonActivity.class));
                return;
            case R.id.rl_open:
                startActivity(new Intent(this, OrderActivity.class));
                return;
            case R.id.tv_back_play:
                this.type = 10;
                requestPermissions(this);
                return;
            case R.id.tv_bgm:
                this.type = 6;
                requestPermissions(this);
                return;
            // Code 15 leads to TracelessActivity rather than the video list.
            case R.id.tv_clear:
                this.type = 15;
                requestPermissions(this);
                return;
            case R.id.tv_clip:
                this.type = 1;
                requestPermissions(this);
                return;
            case R.id.tv_cute:
                this.type = 2;
                requestPermissions(this);
                return;
            case R.id.tv_get_music:
                this.type = 8;
                requestPermissions(this);
                return;
            case R.id.tv_logo:
                this.type = 5;
                requestPermissions(this);
                return;
            // Code 14 leads to PicListActivity rather than the video list.
            case R.id.tv_pic_remove:
                this.type = 14;
                requestPermissions(this);
                return;
            case R.id.tv_remove_music:
                this.type = 7;
                requestPermissions(this);
                return;
            case R.id.tv_speed:
                this.type = 9;
                requestPermissions(this);
                return;
            case R.id.tv_text:
                this.type = 4;
                requestPermissions(this);
                return;
            case R.id.tv_turn:
                this.type = 3;
                requestPermissions(this);
                return;
            case R.id.tv_turn_pic:
                this.type = 11;
                requestPermissions(this);
                return;
            case R.id.tv_turn_video:
                this.type = 12;
                requestPermissions(this);
                return;
            // Code 13 is later sent as type 0; see requestPermissions.
            case R.id.tv_water:
                this.type = 13;
                requestPermissions(this);
                return;
            default:
                return;
        }
    }

    /**
     * Only positions 1 to 3 open an article in WebViewActivity with url and title extras; any
     * other position is ignored.
     */
    @Override
    public void onCarouselClick(int position) {
        Intent intent = new Intent(this, WebViewActivity.class);
        switch (position) {
            case 1:
                intent.putExtra("url", "https://www.seoxiehui.cn/article-86625-1.html");
                intent.putExtra("title", "短视频运营的初步认知");
                startActivity(intent);
                return;
            case 2:
                intent.putExtra("url", "https://www.sohu.com/a/328598539_99903649");
                intent.putExtra("title", "短视频剪辑技巧");
                startActivity(intent);
                return;
            case 3:
                intent.putExtra("url", "https://www.1330.com.cn/weiji/2021432260.html");
                intent.putExtra("title", "移动营销");
                startActivity(intent);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in regToWx.
        unregisterReceiver(this.wxRefreshReceiver);
        // Null for users who skipped the ad branch.
        if (this.iad != null) {
            this.iad.destroy();
        }
    }

    /**
     * This callback and the other video callbacks only write a log line under the ADManager tag.
     */
    @Override
    public void onVideoInit() {
        Log.e("ADManager", "onVideoInit");
    }

    @Override
    public void onVideoLoading() {
        Log.e("ADManager", "onVideoLoading");
    }

    @Override
    public void onVideoReady(long l) {
        Log.e("ADManager", "onVideoReady");
    }

    @Override
    public void onVideoStart() {
        Log.e("ADManager", "onVideoStart");
    }

    @Override
    public void onVideoPause() {
        Log.e("ADManager", "onVideoPause");
    }

    @Override
    public void onVideoComplete() {
        Log.e("ADManager", "onVideoComplete");
    }

    @Override
    public void onVideoError(AdError adError) {
        Log.e("ADManager", "onVideoError");
    }

    @Override
    public void onVideoPageOpen() {
        Log.e("ADManager", "onVideoPageOpen");
    }

    @Override
    public void onVideoPageClose() {
        Log.e("ADManager", "onVideoPageClose");
    }

    @Override
    public void onADReceive() {
        Log.e("ADManager", "onADReceive");
        // The show is delayed by one second and left to mHandler, which checks isValid and
        // isRenderFail at that moment. A render failure reported within that second therefore
        // cancels the show.
        this.mHandler.sendEmptyMessageDelayed(0, 1000L);
    }

    @Override
    public void onVideoCached() {
        Log.e("ADManager", "onVideoCached");
    }

    @Override
    public void onNoAD(AdError adError) {
        // When no ad is available no message is queued and nothing is shown; only the error code
        // and message are logged.
        Log.e("ADManager", "adError = " + String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s", adError.getErrorCode(), adError.getErrorMsg()));
    }

    @Override
    public void onADOpened() {
        Log.e("ADManager", "onADOpened");
    }

    @Override
    public void onADExposure() {
        Log.e("ADManager", "onADExposure");
    }

    @Override
    public void onADClicked() {
        Log.e("ADManager", "onADClicked");
    }

    @Override
    public void onADLeftApplication() {
        Log.e("ADManager", "onADLeftApplication");
    }

    @Override
    public void onADClosed() {
        Log.e("ADManager", "onADClosed");
    }

    @Override
    public void onRenderSuccess() {
        Log.e("ADManager", "onRenderSuccess");
    }

    @Override
    public void onRenderFail() {
        // mHandler reads this flag later. Once set, it stays true, because the only reset happens
        // in getIAD.
        this.isRenderFail = true;
        Log.e("ADManager", "onRenderFail");
    }

    /**
     * Creates the WX API object for this activity and registers the app id. It also registers a
     * receiver that repeats the registration whenever the refresh broadcast arrives.
     */
    private void regToWx() {
        this.api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        this.api.registerApp("YOUR_WX_APP_ID");
        this.wxRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MainActivity.this.api.registerApp("YOUR_WX_APP_ID");
            }
        };
        // Stays registered for the lifetime of the activity; onDestroy removes it.
        registerReceiver(this.wxRefreshReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * Empty override; pointer capture changes need no handling here.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
