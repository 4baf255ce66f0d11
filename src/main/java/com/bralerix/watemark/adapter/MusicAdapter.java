/*
 * Fills a ListView with one row per local audio file, showing its name and its length. Rows are
 * reused through convertView, so both texts are set on every call.
 */
package com.bralerix.watemark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralerix.watemark.R;
import com.bralerix.watemark.base.LocalAudioModel;
import com.bralerix.watemark.util.VideoUtil;

import java.util.List;

/**
 * The local music: name and length.
 */
public class MusicAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Replaced wholesale by setData, which then asks the list to redraw.
     */
    private List<LocalAudioModel> list;

    public MusicAdapter(Context context, List<LocalAudioModel> list) {
        this.context = context;
        this.list = list;
    }

    public void setData(List<LocalAudioModel> list) {
        this.list = list;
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
        // The id is the row position, so it changes when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so its texts must be overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_music, parent, false);
        }
        // The length is stored in milliseconds and divided by 1000 with truncation, so 215999 ms
        // is passed as 215 seconds.
        LocalAudioModel music = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(music.getMusicName());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(VideoUtil.convertSecondsToTime(music.getMusicTime() / 1000));
        return convertView;
    }
}
