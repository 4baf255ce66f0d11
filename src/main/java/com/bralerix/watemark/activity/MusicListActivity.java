/*
 * Lists the device's audio files and returns the picked track's name, path and duration to the
 * calling activity with result code 9. initView attaches the adapter to an empty list. initData
 * subscribes to VideoUtil.getLocalMusicFiles, and each emitted list replaces mLocalMusic and is
 * pushed into the adapter. The item click handler reads mLocalMusic when the tap happens, so it
 * indexes the same list the adapter shows.
 */
package com.bralerix.watemark.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bralerix.watemark.R;
import com.bralerix.watemark.adapter.MusicAdapter;
import com.bralerix.watemark.base.BaseActivity;
import com.bralerix.watemark.base.LocalAudioModel;
import com.bralerix.watemark.util.VideoUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MusicListActivity extends BaseActivity implements View.OnClickListener {
    private ListView mListView;
    private List<LocalAudioModel> mLocalMusic = new ArrayList<>();
    private MusicAdapter mAdapter;
    private ImageView ivBack;

    @Override
    protected int initLayout() {
        return R.layout.activity_musiclist;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, 0);
        mListView = findViewById(R.id.lv_music);
        // The adapter starts with the empty list and gets its real data later through setData in
        // onNext.
        mAdapter = new MusicAdapter(mContext, mLocalMusic);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("name",mLocalMusic.get(position).getMusicName());
                intent.putExtra("path", mLocalMusic.get(position).getMusicPath());
                intent.putExtra("time", mLocalMusic.get(position).getMusicTime());
                // The caller must check for result code 9; leaving through the back button calls
                // finish without setting a result.
                setResult(9,intent);
                finish();
            }
        });
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        VideoUtil.getLocalMusicFiles(this).subscribe(new Observer<ArrayList<LocalAudioModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
                subscribe(d);
            }

            @Override
            public void onNext(ArrayList<LocalAudioModel> value) {
                // The field is reassigned, not filled, so the click handler's lookup by position
                // stays in step with the adapter's new data.
                mLocalMusic = value;
                mAdapter.setData(mLocalMusic);
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only printed, so the list stays empty and no track can be picked.
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back){
            finish();
        }
    }
}
