/*
 * Shows the device's local videos in a three-column grid and, when one is tapped, opens an editing
 * screen chosen by the integer "type" extra, passing the file path along. initView builds the
 * RecyclerView and adapter first. initData then checks storage permission, reads the type and
 * subscribes to VideoUtil.getLocalVideoFiles, whose emitted list replaces the adapter's data. If
 * the permission prompt comes back granted, initData runs again so the list is read with access in
 * place. Tapping the back icon finishes the screen.
 */
package com.bralerix.watemark.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.watemark.R;
import com.bralerix.watemark.adapter.VideoGridAdapter;
import com.bralerix.watemark.base.BaseActivity;
import com.bralerix.watemark.base.LocalVideoModel;
import com.bralerix.watemark.util.DividerGridItemDecoration;
import com.bralerix.watemark.util.VideoUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：展示视频列表
 */
public class VideoListActivity extends BaseActivity implements VideoGridAdapter.OnItemClickListener, View.OnClickListener {

    private RecyclerView mRecyclerView;
    private VideoGridAdapter mAdapter;
    /**
     * Starts as an empty list so the adapter has something to bind before the scan returns; onNext
     * swaps in the emitted list.
     */
    private List<LocalVideoModel> mLocalVideoModels = new ArrayList<>();
    private ImageView ivBack;
    /**
     * Selects the target screen in onItemClick; it is read from the launching intent's "type"
     * extra.
     */
    private int type = 0;

    @Override
    protected int initLayout() {
        return R.layout.activity_videolist;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, 0);
        mRecyclerView = findViewById(R.id.rv_video);
        // Three spans per row, so the fifth video (position 4) lands in row 2, column 2.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerGridItemDecoration(this));
        // The adapter is built here with the still-empty list; initData relies on it existing
        // before onNext calls setData.
        mAdapter = new VideoGridAdapter(this, mLocalVideoModels);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);

        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        checkPermission();
        // A missing extra gives 0, so a tap then opens RemoveWaterActivity.
        type = getIntent().getIntExtra("type", 0);
        VideoUtil.getLocalVideoFiles(this)
                .subscribe(new Observer<ArrayList<LocalVideoModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Hands the Disposable to the base class's subscribe method.
                subscribe(d);
            }

            @Override
            public void onNext(ArrayList<LocalVideoModel> localVideoModels) {
                // Each emission replaces both the field and the adapter's data, so a later
                // emission, such as one after initData reruns, shows the newer list instead of
                // adding to the old one.
                mLocalVideoModels = localVideoModels;
                mAdapter.setData(mLocalVideoModels);
            }

            @Override
            public void onError(Throwable e) {
                // On a failed scan the grid keeps whatever it already showed, which is empty on
                // the first load.
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * 检查权限
     */
    public void checkPermission()
    {
        // Acts only when write access is not yet granted; with it granted the method does nothing,
        // which is why running initData a second time does not prompt again.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Toast.makeText(mContext, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            // Request code 10000 ties this prompt to the matching check in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10000);
        }
    }

    /**
     * 权限授予后重新读取视频列表
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for request 10000 reruns initData; a denial, or an empty result array from
        // a cancelled prompt, leaves the list as first loaded.
        if (requestCode == 10000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initData();
        }
    }

    @Override
    public void onItemClick(int position, LocalVideoModel localVideoModel) {
        Intent intent;
        // Values 0 to 12 each open one editor with the tapped video's path under "videoPath"; any
        // other value makes the tap do nothing.
        switch (type) {
            case 0:
                intent = new Intent(this, RemoveWaterActivity.class);
                intent.putExtra("videoPath", localVideoModel.getVideoPath());
                startActivity(intent);
                break;
            case 1:
                intent = new Intent(this, ClipActivity.class);
                intent.putExtra("videoPath", localVideoModel.getVideoPath());
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(this, CuteActivity.class);
                intent.putExtra("videoPath", localVideoModel.getVideoPath());
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(this, RotateVideoActivity.class);
                intent.putExtra("videoPath", localVideoModel.getVideoPath());
                startActivity(intent);
                break;
            case 4:
                intent = new Intent(this, TextLogoActivity.class);
                intent.putExtra("videoPath", localVideoModel.getVideoPath());
                startActivity(intent);
                break;
            case 5:
                intent = new Intent(this, AddLogoActivity.class);
                intent.putExtra("videoPath", localVideoModel.getVideoPath());
                startActivity(intent);
                break;
            case 6:
                intent = new Intent(this, AddBgmActivity.class);
                intent.putExtra("videoPath", localVideoModel.getVideoPath());
                // Only this editor also receives the video's duration, under "videoTime".
                intent.putExtra("videoTime", localVideoModel.getDuration());
                startActivity(intent);
                break;
            case 7:
                intent = new Intent(this, RemoveMusicActivity.class);
                intent.putExtra("videoPath", localVideoModel.getVideoPath());
                startActivity(intent);
                break;
            case 8:
                intent = new Intent(this, GetMusicActivity.class);
                intent.putExtra("videoPath", localVideoModel.getVideoPath());
                startActivity(intent);
                break;
            case 9:
                intent = new Intent(this, TurnSpeedActivity.class);
                intent.putExtra("videoPath", localVideoModel.getVideoPath());
                startActivity(intent);
                break;
            case 10:
                intent = new Intent(this, InvertedVideoActivity.class);
                intent.putExtra("videoPath", localVideoModel.getVideoPath());
                startActivity(intent);
                break;
            case 11:
                intent = new Intent(this, AddFilterActivity.class);
                intent.putExtra("videoPath", localVideoModel.getVideoPath());
                startActivity(intent);
                break;
            case 12:
                intent = new Intent(this, VideoToGifActivity.class);
                intent.putExtra("videoPath", localVideoModel.getVideoPath());
                startActivity(intent);
                break;

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocalVideoModels != null) {
            mLocalVideoModels = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back icon is registered with this listener in initView.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
