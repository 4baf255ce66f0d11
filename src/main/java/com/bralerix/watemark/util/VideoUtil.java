/*
 * Queries MediaStore for video, image and audio rows and maps each row to the app's model objects.
 * Each public method only picks the content URI, the columns and a RowReader whose cursor indices
 * match the order of those columns. query runs the lookup on the io scheduler when subscribed and
 * emits one ArrayList on the main thread. convertSecondsToTime formats lengths for display.
 */
package com.bralerix.watemark.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bralerix.watemark.base.LocalAudioModel;
import com.bralerix.watemark.base.LocalPicModel;
import com.bralerix.watemark.base.LocalVideoModel;

import java.util.ArrayList;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The device's videos, pictures and music as MediaStore lists them, newest first, read off the
 * main thread and delivered on it as one list.
 */
public class VideoUtil {

    /**
     * Turns the cursor's current row into one item; it must read columns by their index in the
     * projection passed with it.
     */
    private interface RowReader<T> {
        T read(Cursor cursor);
    }

    public static Observable<ArrayList<LocalVideoModel>> getLocalVideoFiles(Context context) {
        // LocalVideoModel gets the file path and MediaStore's DURATION, which is in milliseconds.
        return query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION},
                cursor -> new LocalVideoModel(cursor.getString(0), cursor.getLong(1)));
    }

    public static Observable<ArrayList<LocalPicModel>> getLocalPicFiles(Context context) {
        return query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA},
                cursor -> new LocalPicModel(cursor.getString(0), cursor.getString(1)));
    }

    public static Observable<ArrayList<LocalAudioModel>> getLocalMusicFiles(Context context) {
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION},
                cursor -> new LocalAudioModel(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
    }

    /** "mm:ss", or "h:mm:ss" from an hour on. */
    public static String convertSecondsToTime(long seconds) {
        if (seconds >= 3600) {
            // 3725 s gives "1:02:05": 3725 / 3600 = 1, 3725 / 60 % 60 = 62 % 60 = 2, and 3725 % 60
            // = 5. Locale.US keeps the digits ASCII.
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        // Below an hour the minutes need no wrapping: 125 gives "02:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private static <T> Observable<ArrayList<T>> query(Context context, Uri uri, String[] columns, RowReader<T> reader) {
        // fromCallable waits until subscription to run the query, and each new subscription
        // queries again.
        return Observable.fromCallable(() -> {
            ArrayList<T> list = new ArrayList<>();
            // query may return null. Try-with-resources skips close on a null resource, and the
            // loop's null check then leaves the list empty.
            try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    list.add(reader.read(cursor));
                }
            }
            return list;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
