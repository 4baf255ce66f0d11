/*
 * A base adapter that inflates one layout per cell and leaves the filling to bind. It reports taps
 * through itemClick, which subclasses in this package set with their own typed listener
 * interfaces. setData replaces the list and redraws every cell.
 */
package com.bralerix.watemark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A grid of local media: each cell is the layout given, filled by bind; a tap reports the cell's
 * position and item.
 */
public abstract class MediaGridAdapter<T> extends RecyclerView.Adapter<MediaGridAdapter.Cell> {
    public interface ItemClick<T> {
        void onItemClick(int position, T item);
    }

    private final Context context;
    private final int layout;
    private List<T> list;
    /**
     * Package-private so subclasses can store their listener. While it is null, taps are ignored.
     */
    ItemClick<T> itemClick;

    MediaGridAdapter(Context context, List<T> list, int layout) {
        this.context = context;
        this.list = list;
        this.layout = layout;
    }

    /**
     * The list is not copied, so later changes to it show only after another notify.
     */
    public void setData(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Called for every bind, including recycled cells, so implementations must overwrite
     * everything they show.
     */
    abstract void bind(View cell, T item);

    @NonNull
    @Override
    public Cell onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Cell(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Cell holder, int position) {
        // The item is captured when the cell is bound, while the position is read again at tap
        // time.
        T item = list.get(position);
        bind(holder.itemView, item);
        holder.itemView.setOnClickListener(v -> {
            if (itemClick != null) {
                // getAdapterPosition gives the cell's current place after moves. It is
                // RecyclerView.NO_POSITION (-1) if the cell is being removed.
                itemClick.onItemClick(holder.getAdapterPosition(), item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Cell extends RecyclerView.ViewHolder {
        Cell(View itemView) {
            super(itemView);
        }
    }
}
