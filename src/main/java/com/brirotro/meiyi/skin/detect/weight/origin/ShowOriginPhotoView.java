/*
 * Gets the picture either from a URL on a worker thread or as a Bitmap. When a reference size is
 * given, it rescales the annotation rects into the picture's pixels. It then hands both to
 * OriginImageView's setBitmap once the view has a size. Download results always come back on the
 * main thread through the handler, so the view is only touched there.
 */
package com.brirotro.meiyi.skin.detect.weight.origin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.brirotro.meiyi.skin.detect.Detect.Size;
import com.brirotro.meiyi.skin.detect.Util.HttpUtils;

import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * 标注图查看控件: OriginImageView fed with a picture from a URL or a Bitmap. Annotation rects
 * given for a picture of adjustSize are first rescaled to the picture's own size.
 */
public class ShowOriginPhotoView extends OriginImageView {

    public interface DownloadListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * Bound to the main looper, so posted work runs where views may be changed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ShowOriginPhotoView(Context context) {
        this(context, null);
    }

    public ShowOriginPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Downloads the picture off the UI thread, then shows it with the annotations and tells the
     * listener on the UI thread.
     */
    public void setBitmap(final String url, final ShowOriginPhotoDrawBean drawBean, final Size adjustSize, final DownloadListener listener) {
        // Each call starts its own thread and posts its own result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            if (listener != null) {
                                listener.onFailure();
                            }
                            return;
                        }
                        setBitmap(bitmap, drawBean, adjustSize);
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                });
            }
        }).start();
    }

    public void setBitmap(final Bitmap bitmap, final ShowOriginPhotoDrawBean drawBean, Size adjustSize) {
        if (adjustSize != null) {
            // The scale factors map reference pixels to picture pixels. Rects measured on
            // 1000x1000 and shown on a 2000x1500 picture give sx 2 and sy 1.5, so
            // (100,200,300,400) becomes (200,300,600,600).
            float sx = bitmap.getWidth() * 1f / adjustSize.getWidth();
            float sy = bitmap.getHeight() * 1f / adjustSize.getHeight();
            // All six lists must be non-null. Their rects are changed in place, so the bean holds
            // picture coordinates afterwards.
            for (List<Rect> rects : Arrays.asList(drawBean.acne, drawBean.acneMarks, drawBean.blackheads, drawBean.moles, drawBean.spots, drawBean.acnePit)) {
                for (Rect rect : rects) {
                    // The int casts truncate toward zero.
                    rect.set((int) (rect.left * sx), (int) (rect.top * sy), (int) (rect.right * sx), (int) (rect.bottom * sy));
                }
            }
        }
        if (getWidth() > 0 && getHeight() > 0) {
            setBitmap(bitmap, drawBean);
        } else {
            // OriginImageView fits the picture to the view's size, so it waits for the first layout
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removed first so the picture is set only once, on the first layout.
                    removeOnLayoutChangeListener(this);
                    setBitmap(bitmap, drawBean);
                }
            });
        }
    }

    /**
     * @return the decoded picture, or null when it cannot be fetched or decoded
     */
    private static Bitmap download(String url) {
        // A null body is allowed in try-with-resources, and a fetched body is closed even when
        // decoding fails.
        try (ResponseBody body = HttpUtils.download(url)) {
            return body == null ? null : BitmapFactory.decodeStream(body.byteStream());
        } catch (Exception e) {
            // Any exception, from the network or from decoding, ends as a null picture.
            e.printStackTrace();
            return null;
        }
    }
}
