package com.talvatia.solutionist.artistry2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the camera's preview, one JPEG frame at a time. Its scale type comes from the layout.
 */
public class MjpegView extends ImageView {

    public MjpegView(Context context) {
        super(context);
    }

    public MjpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Decodes on the calling thread, which may be any thread, and shows the frame on the UI
     * thread. A frame that does not decode is skipped.
     */
    public void drawImage(byte[] jpeg) {
        final Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                setImageBitmap(bitmap);
            }
        });
    }
}
