package com.bralerix.watemark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.watemark.R;
import com.bralerix.watemark.base.LocalPicModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The local pictures as a grid of thumbnails.
 */
public class PicGridAdapter extends RecyclerView.Adapter<PicGridAdapter.ViewHolder> {
    private final Context context;
    private List<LocalPicModel> list;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, LocalPicModel picFile);
    }

    public PicGridAdapter(Context context, List<LocalPicModel> list) {
        this.context = context;
        this.list = list;
    }

    public void setData(List<LocalPicModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pic, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LocalPicModel pic = list.get(position);
        ImageLoader.getInstance().displayImage("file://" + pic.getPath(), holder.ivPic);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder.getAdapterPosition(), pic);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivPic;

        ViewHolder(View itemView) {
            super(itemView);
            ivPic = itemView.findViewById(R.id.iv_pic);
        }
    }
}
