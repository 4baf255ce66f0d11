/*
 * Binds each video cell's length at once and builds its thumbnail on a new thread. The result is
 * posted back to the view. A path tag on the ImageView decides whether the bitmap still belongs to
 * that cell, because cells are recycled while threads run.
 */
package com.bralerix.watemark.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.watemark.R;
import com.bralerix.watemark.base.LocalVideoModel;
import com.bralerix.watemark.util.VideoUtil;

import java.util.List;

/**
 * The local videos as a grid of thumbnails (made off the main thread) with their lengths.
 */
public class VideoGridAdapter extends MediaGridAdapter<LocalVideoModel> {

    /**
     * Narrows ItemClick to videos, so callers pass a typed listener.
     */
    public interface OnItemClickListener extends ItemClick<LocalVideoModel> {
    }

    public VideoGridAdapter(Context context, List<LocalVideoModel> list) {
        super(context, list, R.layout.item_video);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClick = listener;
    }

    /**
     * The duration is in milliseconds and truncated to whole seconds, so 61500 becomes 61.
     */
    @Override
    void bind(View cell, LocalVideoModel video) {
        ((TextView) cell.findViewById(R.id.tv_duration)).setText(VideoUtil.convertSecondsToTime(video.getDuration() / 1000));
        ImageView ivThumb = cell.findViewById(R.id.iv_thumb);
        // Clears any bitmap left from the cell's previous video while the new one is made.
        ivThumb.setImageBitmap(null);
        // The tag marks which video this cell now shows; the thread checks it later.
        ivThumb.setTag(video.getVideoPath());
        new Thread(() -> {
            // Reads the file off the main thread. The result can be null, and a null bitmap just
            // leaves the image empty.
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(video.getVideoPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            ivThumb.post(() -> {
                // If the cell was rebound to another video in the meantime, the tag differs and
                // this bitmap is dropped.
                if (video.getVideoPath().equals(ivThumb.getTag())) {
                    ivThumb.setImageBitmap(thumb);
                }
            });
        }).start();
    }
}
