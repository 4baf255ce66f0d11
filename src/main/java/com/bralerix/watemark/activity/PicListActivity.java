/*
 * Lists local pictures in a three-column grid and acts on a tap according to the from extra. From
 * MainActivity, the tap opens PicRemoveActivity with the picture's name and path; from any other
 * caller, the path goes back with result code 2 and the screen closes. The list comes from an
 * RxJava observable in VideoUtil, and its Disposable is passed to the base class through
 * subscribe. Each emission replaces both the local list and the adapter's data.
 */
package com.bralerix.watemark.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.watemark.R;
import com.bralerix.watemark.adapter.PicGridAdapter;
import com.bralerix.watemark.base.BaseActivity;
import com.bralerix.watemark.base.LocalPicModel;
import com.bralerix.watemark.util.DividerGridItemDecoration;
import com.bralerix.watemark.util.VideoUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class PicListActivity extends BaseActivity implements View.OnClickListener, PicGridAdapter.OnItemClickListener {

    private RecyclerView mRecyclerView;
    /**
     * Starts empty and is replaced, not appended to, on each onNext; onItemClick indexes into it,
     * so it must stay the same list the adapter was given.
     */
    private List<LocalPicModel> mLocalPicModels = new ArrayList<>();
    private PicGridAdapter mAdapter;
    private ImageView ivBack;
    private String fromWhere;

    @Override
    protected int initLayout() {
        return R.layout.activity_pic_list;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, 0);
        mRecyclerView = findViewById(R.id.rv_pic);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,
                3));
        // Adapter updates do not change the RecyclerView's own size, so it can skip measuring
        // itself again when data changes.
        mRecyclerView.setHasFixedSize(true);
        //设置ItemDecoration
        mRecyclerView.addItemDecoration(new DividerGridItemDecoration(this));
        mAdapter = new PicGridAdapter(this, mLocalPicModels);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        fromWhere = getIntent().getStringExtra("from");
        VideoUtil.getLocalPicFiles(this)
                .subscribe(new Observer<ArrayList<LocalPicModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        subscribe(d);
                    }

                    @Override
                    public void onNext(ArrayList<LocalPicModel> photos) {
                        mLocalPicModels = photos;
                        mAdapter.setData(photos);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error only prints the trace; the grid keeps whatever it showed
                        // before.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(int position, LocalPicModel picFile) {
        Intent intent = new Intent();
        // The from extra chooses between opening the remover screen and returning a result.
        if (fromWhere.equals("MainActivity")) {
            intent.setClass(this, PicRemoveActivity.class);
            intent.putExtra("picName", mLocalPicModels.get(position).getPicName());
            intent.putExtra("picPath", mLocalPicModels.get(position).getPath());
            startActivity(intent);
        } else {
            intent.putExtra("picPath", mLocalPicModels.get(position).getPath());
            //设置返回码和返回携带的数据
            setResult(2, intent);
            finish();
        }
    }

}
