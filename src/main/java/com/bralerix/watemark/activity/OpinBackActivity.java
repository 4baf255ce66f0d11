/*
 * Feedback screen with two exits: the send button shows a thank-you toast and closes the screen,
 * and the back icon just closes it. The send handler reads no input and passes nothing to other
 * code.
 */
package com.bralerix.watemark.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralerix.watemark.R;
import com.bralerix.watemark.base.BaseActivity;

public class OpinBackActivity extends BaseActivity implements View.OnClickListener {
    private TextView btnSend;
    private ImageView ivBack;

    @Override
    protected int initLayout() {
        return R.layout.activity_opin;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, 0);
        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // Both branches end in finish, so the screen closes whichever of the two buttons is
        // tapped.
        if (v.getId() == R.id.btn_send) {
            Toast.makeText(mContext, "感谢您的宝贵意见", Toast.LENGTH_SHORT).show();
            finish();
        } else if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
