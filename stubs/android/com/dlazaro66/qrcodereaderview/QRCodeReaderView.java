/*
 * Plain stand-in for QRCodeReaderView 1.x (a camera preview that decodes QR codes). The camera is
 * a device and there is none here: the view shows a dark preview area with a viewfinder square.
 * A read reaches the app the way a decoded camera frame does, through
 * OnQRCodeReadListener.onQRCodeRead, when the host plays the camera with read(text) while the
 * preview runs. read is a stand-in-only method.
 */
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class QRCodeReaderView extends View {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);

        void cameraNotFound();

        void QRCodeNotFoundOnCamImage();
    }

    /** Starts and stops the preview; reads arrive only while it runs. */
    public class CameraManager {
        private boolean mPreviewing;

        public void startPreview() {
            mPreviewing = true;
            invalidate();
        }

        public void stopPreview() {
            mPreviewing = false;
            invalidate();
        }
    }

    private final CameraManager mCameraManager = new CameraManager();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnQRCodeReadListener mOnQRCodeReadListener;

    public QRCodeReaderView(Context context) {
        this(context, null);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener onQRCodeReadListener) {
        mOnQRCodeReadListener = onQRCodeReadListener;
    }

    public CameraManager getCameraManager() {
        return mCameraManager;
    }

    /**
     * Stand-in only: plays the camera decoding a QR code that holds text. Returns false, and
     * delivers nothing, when the preview is not running or no listener is set.
     */
    public boolean read(String text) {
        if (!mCameraManager.mPreviewing || mOnQRCodeReadListener == null) {
            return false;
        }
        // The corners of the code in view coordinates: a centred square, as the viewfinder shows.
        float half = Math.min(getWidth(), getHeight()) / 4f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        PointF[] points = new PointF[]{
                new PointF(cx - half, cy + half),
                new PointF(cx - half, cy - half),
                new PointF(cx + half, cy - half)};
        mOnQRCodeReadListener.onQRCodeRead(text, points);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFF202020);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        if (mCameraManager.mPreviewing) {
            float half = Math.min(getWidth(), getHeight()) / 4f;
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            mPaint.setColor(0xFFFFFFFF);
            canvas.drawRect(cx - half, cy - half, cx + half, cy + half, mPaint);
        }
    }
}
