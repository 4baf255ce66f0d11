/*
 * Membership purchase screen: it lists four plans in a ListView and eight feature icons in a
 * horizontal RecyclerView. Tapping a plan stores its position in type. The pay button maps type to
 * a fee in cents, posts that fee to the pay server's apppay endpoint, and turns a successful JSON
 * reply into a WeChat PayReq sent through wxapi. State shared between the steps is type, prise and
 * the wxapi instance built in initView.
 */
package com.bralerix.watemark.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.watemark.R;
import com.bralerix.watemark.adapter.VipAdapter;
import com.bralerix.watemark.adapter.VipHorAdapter;
import com.bralerix.watemark.base.BaseActivity;
import com.bralerix.watemark.base.VipHorInfo;
import com.bralerix.watemark.base.VipInfo;
import com.bralerix.watemark.util.PreferenceHelper;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity implements View.OnClickListener {
    private ListView lvVip;
    private VipAdapter mAdapter;
    private RecyclerView rvVip;
    private TextView tvPay;
    private ImageView ivBack;
    private IWXAPI wxapi;
    private OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
    /**
     * Index of the selected plan in listItemData; 0 by default, so paying without tapping a plan
     * charges for the first entry.
     */
    private int type = 0;
    /**
     * Fee in cents as a string; onClick recomputes it before every request.
     */
    private String prise = "990";

    @Override
    protected int initLayout() {
        return R.layout.activity_order;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, 0);
        tvPay = findViewById(R.id.tv_pay);
        tvPay.setOnClickListener(this);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        lvVip = findViewById(R.id.lv_vip);
        // The order of these entries must match the index-to-fee mapping in onClick, e.g. position
        // 1 maps to 4990 for the 49.9 plan.
        List<VipInfo> listItemData = new ArrayList<>();
        listItemData.add(new VipInfo("30天", "¥ 9.9"));
        listItemData.add(new VipInfo("180天", "¥ 49.9"));
        listItemData.add(new VipInfo("365天", "¥ 79.9"));
        listItemData.add(new VipInfo("永久会员", "¥ 99.9"));
        mAdapter = new VipAdapter(mContext, listItemData);
        lvVip.setAdapter(mAdapter);
        lvVip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.setIsSelected(position);
                // Only the position is recorded here; the fee is not worked out until the pay
                // button is tapped.
                type = position;
            }
        });
        rvVip = findViewById(R.id.rv_vip);
        rvVip.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        List<VipHorInfo> vipHorInfos = new ArrayList<>();
        vipHorInfos.add(new VipHorInfo(R.mipmap.icon_v1, "无痕去除"));
        vipHorInfos.add(new VipHorInfo(R.mipmap.icon_v2, "免看广告"));
        vipHorInfos.add(new VipHorInfo(R.mipmap.icon_v3, "视频剪辑"));
        vipHorInfos.add(new VipHorInfo(R.mipmap.icon_v4, "添加水印"));
        vipHorInfos.add(new VipHorInfo(R.mipmap.icon_v5, "字幕制作"));
        vipHorInfos.add(new VipHorInfo(R.mipmap.icon_v7, "背景音乐"));
        vipHorInfos.add(new VipHorInfo(R.mipmap.icon_v6, "生成滤镜"));
        vipHorInfos.add(new VipHorInfo(R.mipmap.icon_v8, "图片处理"));
        VipHorAdapter horAdapter = new VipHorAdapter(mContext, vipHorInfos);
        rvVip.setAdapter(horAdapter);
        // onClick needs this instance to send the PayReq built from the server reply.
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay:
                // price in cents for the selected membership
                if (type == 0) {
                    // Any index other than 0, 1 or 2 falls through to 9990, which covers the
                    // fourth entry at position 3.
                    prise = "990";
                } else if (type == 1) {
                    prise = "4990";
                } else if (type == 2) {
                    prise = "7990";
                } else {
                    prise = "9990";
                }
                // totalFee is sent as the cents string, e.g. "990" for the 9.9 plan.
                FormBody formBody = new FormBody.Builder()
                        .add("appId", "YOUR_WECHAT_APP_ID")
                        .add("userId", "sampleuser")
                        .add("totalFee", prise)
                        .build();

                // The endpoint is the pay_server string resource with the apppay path appended.
                Request request = new Request.Builder()
                        .url(getString(R.string.pay_server) + "/v1/weixin/apppay.json")
                        .post(formBody)
                        .build();

                // enqueue runs the call in the background, and OkHttp calls back on its own worker
                // thread, so the callbacks do no UI work.
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A network failure is only logged, so the user sees no reaction to the
                        // tap.
                        Log.e("jdoe", "IOException = " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        Log.e("jdoe", "onResponse = " + response.toString());
                        // The selected plan index is saved to preferences under file "water_data"
                        // and key "save_data"; this line runs for every response, before the
                        // status is checked.
                        PreferenceHelper.put(mContext, "water_data", "save_data", type);
                        // Only 2xx responses are parsed; any other status stops here after the
                        // preference write above.
                        if (response.isSuccessful()) {
                            JSONObject obj;
                            try {
                                // The body is read once as a string, and a reply that is not valid
                                // JSON ends in the catch block.
                                obj = new JSONObject(response.body().string());
                                Log.e("jdoe", obj.toString());
                                // getString throws JSONException when a key is missing; the catch
                                // below then skips the whole request, so no partial PayReq is
                                // sent.
                                String appid = obj.getString("appid");
                                String partnerid = obj.getString("partnerid");
                                String prepayid = obj.getString("prepayid");
                                // The JSON key "package" goes into packageValue because package is
                                // a reserved word in Java.
                                String packageValue = obj.getString("package");
                                String noncestr = obj.getString("noncestr");
                                String timestamp = obj.getString("timestamp");
                                String extdata = obj.getString("extdata");
                                String sign = obj.getString("sign");
                                PayReq req = new PayReq();
                                req.appId = appid;
                                req.partnerId = partnerid;
                                req.prepayId = prepayid;
                                req.packageValue = packageValue;
                                req.nonceStr = noncestr;
                                req.timeStamp = timestamp;
                                req.extData = extdata;
                                req.sign = sign;
                                // sendReq returns only whether the request was handed to WeChat;
                                // the payment outcome is not handled here, and the boolean is just
                                // logged.
                                boolean result = wxapi.sendReq(req);
                                Log.e("jdoe", "result = " + result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
