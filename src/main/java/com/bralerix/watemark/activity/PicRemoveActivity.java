/*
 * Lets the user frame a watermark area over a picture, then runs VideoManager.picRemove, which
 * writes an MP4 named after the picture into VideoManager.savePath. PhotoCropView reports the
 * frame through locationRect; a tap on iv_over checks the frame and starts the job. The editor
 * callbacks post to mHandler: 0 updates a horizontal progress dialog, 1 takes a frame from the new
 * MP4 and saves it as a JPG beside it, and 2 reports failure. picNameParts, set in initData, gives
 * the base name for both outputs.
 */
package com.bralerix.watemark.activity;

import VideoHandle.OnEditorListener;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bralerix.watemark.R;
import com.bralerix.watemark.base.BaseActivity;
import com.bralerix.watemark.util.UIUtils;
import com.bralerix.watemark.util.VideoManager;
import com.bralerix.watemark.widget.PhotoCropView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PicRemoveActivity extends BaseActivity implements PhotoCropView.onLocationListener, View.OnClickListener {
    private ImageView ivClose, ivOver, ivPic;
    private PhotoCropView pvClip;
    private int startX, startY, endX, endY;
    private String picUrl;
    private String[] picNameParts;
    private ProgressDialog dialog;
    /**
     * Created as a field on the main thread, so editor callbacks reach the dialog and toasts
     * through this Handler on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // obj is the Float set in onProgress, already times 100, so 0.37 arrives as
                    // 37.0 and the cast cuts it to 37.
                    float progress = (float) msg.obj;
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setProgress((int) progress);
                    dialog.setMessage("生成进度");
                    // Style and message are set again on every update, but show runs only once, so
                    // a single dialog stays up.
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                    break;
                case 1:
                    dialog.dismiss();
                    // With a picName of photo.png, this reads photo.mp4 and writes photo.jpg, both
                    // in savePath.
                    Bitmap bitmap = getVideoThumb(VideoManager.savePath + picNameParts[0] + ".mp4");
                    saveJPG(bitmap, VideoManager.savePath + picNameParts[0] + ".jpg");
                    Toast.makeText(mContext, "去除成功，保存于免费去水印文件夹下", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    dialog.dismiss();
                    Toast.makeText(mContext, "操作失败，图片格式不正确", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected int initLayout() {
        return R.layout.activity_pic_remove;
    }

    @Override
    protected void initView() {
        setStatusBarColor(R.id.tv_status_bar, 0);
        pvClip = findViewById(R.id.pv_clip);
        pvClip.setLocationListener(this);
        ivClose = findViewById(R.id.iv_close);
        ivOver = findViewById(R.id.iv_over);
        ivPic = findViewById(R.id.iv_pic);
        ivOver.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        // Made once and not cancelable, so the back key cannot close it during a run; only
        // messages 1 and 2 dismiss it.
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
        }
        dialog.setCancelable(false);
    }

    @Override
    protected void initData() {
        picUrl = getIntent().getStringExtra("picPath");
        String picName = getIntent().getStringExtra("picName");
        // Splits on a literal dot; element 0 is the text before the first dot, so a.b.jpg gives a,
        // which names both outputs.
        picNameParts = picName.split("[.]");
        Bitmap bitmap = BitmapFactory.decodeFile(picUrl);
        ivPic.setImageBitmap(bitmap);
    }

    @Override
    public void locationRect(int left, int top, int right, int bottom) {
        // The same 50 dp offset is added to every edge, so width and height in onClick match the
        // crop view's own rectangle.
        startX = left + UIUtils.dp2Px(50);
        startY = top + UIUtils.dp2Px(50);
        endX = right + UIUtils.dp2Px(50);
        endY = bottom + UIUtils.dp2Px(50);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.iv_over:
                // Until locationRect runs, all four fields are 0, so width is 0 and the tap is
                // rejected.
                int width = endX - startX;
                int height = endY - startY;
                // An empty or negative size or a negative origin is rejected.
                if (width <= 0 || height <= 0 || startX < 0 || startY < 0) {
                    Toast.makeText(mContext, "去除水印区域过小", Toast.LENGTH_SHORT).show();
                    return;
                }
                VideoManager.picRemove(picUrl, startX, startY, width, height, VideoManager.savePath + picNameParts[0] + ".mp4", new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        mHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailure() {
                        mHandler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onProgress(float progress) {
                        Message message = new Message();
                        message.what = 0;
                        // The fraction is scaled to a percentage and boxed as a Float, the type
                        // handleMessage casts obj back to.
                        message.obj = progress * 100;
                        mHandler.sendMessage(message);
                    }
                });
                break;
        }
    }

    /**
     * 获取视频的一帧图片
     */
    public static Bitmap getVideoThumb(String path) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(path);
        // getFrameAtTime with no time lets the retriever choose the frame and may return null;
        // release frees the retriever after the frame is taken.
        Bitmap frame = media.getFrameAtTime();
        try {
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return frame;
    }

    /**
     * 保存图片为JPEG
     */
    public static void saveJPG(Bitmap bitmap, String path) {
        File file = new File(path);
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // The file is created when the stream opens, so a null bitmap or failed compression
            // leaves it empty; quality 100 is the highest JPEG setting, and try-with-resources
            // closes the stream.
            if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                fileOutputStream.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
