package com.bralerix.watemark.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.watemark.R;
import com.bralerix.watemark.base.LocalVideoModel;
import com.bralerix.watemark.util.VideoUtil;

import java.util.List;

/**
 * The local videos as a grid of thumbnails (made off the main thread) with their lengths.
 */
public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.ViewHolder> {
    private final Context context;
    private List<LocalVideoModel> list;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, LocalVideoModel localVideoModel);
    }

    public VideoGridAdapter(Context context, List<LocalVideoModel> list) {
        this.context = context;
        this.list = list;
    }

    public void setData(List<LocalVideoModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LocalVideoModel video = list.get(position);
        holder.tvDuration.setText(VideoUtil.convertSecondsToTime(video.getDuration() / 1000));
        holder.ivThumb.setImageBitmap(null);
        holder.ivThumb.setTag(video.getVideoPath());
        new Thread(() -> {
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(video.getVideoPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            holder.ivThumb.post(() -> {
                if (video.getVideoPath().equals(holder.ivThumb.getTag())) {
                    holder.ivThumb.setImageBitmap(thumb);
                }
            });
        }).start();
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition(), video);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivThumb;
        final TextView tvDuration;

        ViewHolder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.iv_thumb);
            tvDuration = itemView.findViewById(R.id.tv_duration);
        }
    }
}
