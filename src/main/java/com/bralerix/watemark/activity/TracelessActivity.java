/*
 * Turns a pasted share link into a direct video URL and opens it in VideoPlayActivity. getUrl
 * takes the URL from the text field and picks a platform parser from ParserFactory. It resolves
 * the redirect on an io thread and loads the result into KWebView. The page HTML comes back
 * through the callback set in initView, which hands it to mParser and forwards a successful URL.
 * Gaining focus prefills the field from the clipboard when the link is supported, and only paid
 * users can start a request.
 */
package com.bralerix.watemark.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ToastUtils;
import com.bralerix.watemark.R;
import com.bralerix.watemark.base.BaseActivity;
import com.bralerix.watemark.parse.Parser;
import com.bralerix.watemark.parse.ParserFactory;
import com.bralerix.watemark.parse.callback.ParseCallback;
import com.bralerix.watemark.parse.error.ParseError;
import com.bralerix.watemark.util.ClipboardUtil;
import com.bralerix.watemark.util.PreferenceHelper;
import com.bralerix.watemark.util.UrlUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class TracelessActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds at most one redirect request, because getUrl clears it before adding. onDestroy clears
     * it so a late result does not reach the views of a finished activity.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private final ParserFactory parserFactory = new ParserFactory();
    TextView tvResult;
    TextView tvTurn;
    private KWebView webView;
    private Parser mParser;
    private ImageView ivBack;
    private EditText editText;

    @Override
    protected int initLayout() {
        return R.layout.activity_traceless;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, Color.TRANSPARENT);
        tvResult = findViewById(R.id.tvResult);
        editText = findViewById(R.id.editText);
        webView = findViewById(R.id.webView);
        tvTurn = findViewById(R.id.tv_turn);
        tvTurn.setOnClickListener(this);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        // The callback is bound once, but it reads mParser each time HTML arrives, so it uses
        // whichever parser the latest getUrl chose.
        webView.setHtmlCallback(html -> mParser.parseHtml(html, new ParseCallback() {
            @Override
            public void error(ParseError e) {
                // runOnUiThread keeps view work on the main thread, whatever thread the parser
                // calls back on. The button comes back so that the user can try again.
                runOnUiThread(() -> {
                    ToastUtils.showShort(e.getMsg());
                    tvTurn.setText("开始编辑");
                    tvTurn.setEnabled(true);
                });
            }

            @Override
            public void success(String url) {
                runOnUiThread(() -> {
                    tvTurn.setText("开始编辑");
                    tvTurn.setEnabled(true);
                    tvResult.setText(url);
                    Intent intent = new Intent(TracelessActivity.this, VideoPlayActivity.class);
                    intent.putExtra("video_url", url);
                    startActivity(intent);
                });
            }
        }));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        compositeDisposable.clear();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            return;
        }

        String url = ClipboardUtil.getClipboardText(this);
        //判断链接是否可以去水印
        if (parserFactory.isSupportPlatform(url)) {
            editText.setText(url);
        }
    }

    /**
     * Copies what tvResult shows, which is the last resolved URL once a success has set it.
     */
    public void onResultClick(View view) {
        ClipboardUtil.setPrimaryClip(this, tvResult.getText().toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_turn:
                // Unlike the text-logo screen, there is no ad route and no cutoff time: unpaid
                // users only see the order dialog.
                Boolean isPay = (Boolean) PreferenceHelper.get(mContext, "water_data","pay_result",false);
                if (isPay){
                    getUrl();
                }else {
                    showDialog();
                }
                break;

        }
    }

    private void showDialog() {
        Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.dialog_ad);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvLook = dialog.findViewById(R.id.tv_look);
        tvLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startActivity(new Intent(TracelessActivity.this, OrderActivity.class));
            }
        });
        dialog.show();
    }
    private void getUrl() {
        String clipboardText = editText.getText().toString();

        // Pulls the link out of share text, which can have words around the URL.
        String url = UrlUtil.getUrl(clipboardText);
        // If the text holds no URL of a supported platform (which has no parser), a toast is shown
        // and the button is left untouched.
        if (TextUtils.isEmpty(url) || !parserFactory.isSupportPlatform(url)) {
            Toast.makeText(this, "未找到分享链接", Toast.LENGTH_SHORT).show();
            return;
        }
        tvTurn.setText("编辑中...");
        // Stays disabled until the parser succeeds or a failure is told, which blocks a second
        // request.
        tvTurn.setEnabled(false);
        //进行视频解析
        mParser = parserFactory.getParser(url);
        //请求跳转后地址
        compositeDisposable.clear();
        // subscribeOn moves the blocking redirect lookup to an io thread, and observeOn delivers
        // the result on the main thread for webView.loadUrl. Whatever the lookup throws goes to
        // the error consumer.
        compositeDisposable.add(Flowable.create((FlowableOnSubscribe<String>) emitter -> {
            String redirectUrl = UrlUtil.getRedirectUrl(url);
            emitter.onNext(redirectUrl);
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(s -> webView.loadUrl(s), e -> {
                    // The link led nowhere (no answer, so a null address): told, and the button is back.
                    ToastUtils.showShort(ParseError.REDIRECT_URL_NULL.getMsg());
                    tvTurn.setText("开始编辑");
                    tvTurn.setEnabled(true);
                }));
    }
}
