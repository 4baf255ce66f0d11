/*
 * Shows a fixed list of perks in a RecyclerView, each with an icon resource and a label.
 */
package com.bralerix.watemark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralerix.watemark.R;
import com.bralerix.watemark.base.VipHorInfo;

import java.util.List;

/**
 * The row of membership perks.
 */
public class VipHorAdapter extends RecyclerView.Adapter<VipHorAdapter.ViewHolder> {
    private final Context context;
    /**
     * The list is held as given and never replaced, so item count changes only if the caller
     * changes it.
     */
    private final List<VipHorInfo> list;

    public VipHorAdapter(Context context, List<VipHorInfo> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_vip_hor, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // getIcon is a drawable resource id, which setImageResource loads.
        holder.ivIcon.setImageResource(list.get(position).getIcon());
        holder.tvName.setText(list.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds the two views once per inflated cell, so binding does no view lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivIcon;
        final TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
