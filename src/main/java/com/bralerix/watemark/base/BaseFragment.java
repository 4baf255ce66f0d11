/*
 * Fragment base that caches its host activity as both mContext and mActivity in onCreate, so both
 * stay null before that call, and sizes a status-bar spacer like BaseActivity does.
 */
package com.bralerix.watemark.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bralerix.watemark.widget.StatusBarCompat;

public class BaseFragment extends Fragment {
    protected Context mContext;
    protected Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mActivity = getActivity();
    }

    /**
     * Looks the TextView up under viewRoot rather than in the activity, so the spacer must lie
     * inside the given root view.
     */
    protected void setStatusBarColor(View viewRoot, int viewId, int statusColor) {
        StatusBarCompat.compat(mActivity, statusColor);
        TextView mTextView = viewRoot.findViewById(viewId);
        ViewGroup.LayoutParams layoutParams = mTextView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = StatusBarCompat.getStatusBarHeight(mContext);
        mTextView.setLayoutParams(layoutParams);
    }
}
