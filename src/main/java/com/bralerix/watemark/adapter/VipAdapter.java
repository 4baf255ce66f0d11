/*
 * Lists the membership plans with their time and price, and marks one row as chosen through the
 * view's activated state. Calling setIsSelected moves the mark and redraws every row; rows are
 * reused through convertView.
 */
package com.bralerix.watemark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralerix.watemark.R;
import com.bralerix.watemark.base.VipInfo;

import java.util.List;

/**
 * The membership plans; the chosen one (the first until another is tapped) is highlighted.
 */
public class VipAdapter extends BaseAdapter {
    private final Context context;
    private final List<VipInfo> list;
    /**
     * Starts at 0, so the first plan is marked before any tap.
     */
    private int selected = 0;

    public VipAdapter(Context context, List<VipInfo> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * No range check is made; a position outside the list leaves no row activated.
     */
    public void setIsSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row keeps its old texts and activated state until they are reset below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vip, parent, false);
        }
        VipInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(info.getTime());
        ((TextView) convertView.findViewById(R.id.tv_prise)).setText(info.getPrise());
        // This is set on every bind, so a recycled row never keeps a stale mark; the row's
        // drawables can style the activated state.
        convertView.setActivated(position == selected);
        return convertView;
    }
}
