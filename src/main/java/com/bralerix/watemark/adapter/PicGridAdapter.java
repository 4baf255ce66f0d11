/*
 * Shows each local picture's file as a thumbnail through ImageLoader; taps go through the base
 * class's itemClick.
 */
package com.bralerix.watemark.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bralerix.watemark.R;
import com.bralerix.watemark.base.LocalPicModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The local pictures as a grid of thumbnails.
 */
public class PicGridAdapter extends MediaGridAdapter<LocalPicModel> {

    /**
     * Narrows ItemClick to pictures, so callers pass a typed listener.
     */
    public interface OnItemClickListener extends ItemClick<LocalPicModel> {
    }

    public PicGridAdapter(Context context, List<LocalPicModel> list) {
        super(context, list, R.layout.item_pic);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClick = listener;
    }

    @Override
    void bind(View cell, LocalPicModel pic) {
        ImageLoader.getInstance().displayImage("file://" + pic.getPath(), (ImageView) cell.findViewById(R.id.iv_pic));
    }
}
