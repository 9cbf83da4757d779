/*
 * Plays a GIF from a raw resource inside an ImageView. setAnimatedGif reads the bytes and tries
 * Movie first. When that gives a movie of positive size, onMeasure sizes the view to the movie
 * plus padding, and onDraw renders the frame for the current time and schedules the next one.
 * Otherwise mMovie stays null, both overrides fall back to ImageView, and a decodable first frame
 * is shown as a bitmap.
 */
package com.telnolin.android.gdm.gifViewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * ImageView that plays a GIF from res/raw. The GIF is decoded with android.graphics.Movie and
 * drawn frame by frame. Where Movie cannot decode it, the first frame is shown as a bitmap;
 * where that fails too, the view keeps whatever image it had.
 */
public class AnimatedGifImageView extends ImageView {

    public enum TYPE {
        FIT_CENTER, STREACH_TO_FIT
    }

    private static final String TAG = "AnimatedGifImageView";

    private Movie mMovie;
    private TYPE mType = TYPE.FIT_CENTER;
    /**
     * The uptime in milliseconds of the first drawn frame; 0 means not started, so the next onDraw
     * takes the current time as frame zero.
     */
    private long mMovieStart;

    public AnimatedGifImageView(Context context) {
        super(context);
    }

    public AnimatedGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedGifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAnimatedGif(int rawResId, TYPE type) {
        mType = type;
        // Clearing the old movie first means a failed read or decode puts the view back on the
        // plain ImageView path instead of replaying the previous GIF.
        mMovie = null;
        byte[] bytes;
        try {
            bytes = readRaw(rawResId);
        } catch (IOException e) {
            Log.w(TAG, "cannot read the GIF", e);
            return;
        }

        Movie movie = null;
        try {
            movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        } catch (RuntimeException | LinkageError e) {
            Log.w(TAG, "Movie cannot decode the GIF", e);
        }

        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            mMovie = movie;
            mMovieStart = 0;
            setImageDrawable(null);
            // Movie draws only on a software canvas.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            requestLayout();
            invalidate();
            return;
        }

        Bitmap firstFrame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (firstFrame != null) {
            setScaleType(type == TYPE.STREACH_TO_FIT ? ScaleType.FIT_XY : ScaleType.FIT_CENTER);
            setImageBitmap(firstFrame);
        } else {
            Log.w(TAG, "the GIF could not be decoded");
        }
    }

    private byte[] readRaw(int rawResId) throws IOException {
        InputStream in = getResources().openRawResource(rawResId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = mMovie.width() + getPaddingLeft() + getPaddingRight();
        int height = mMovie.height() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        int duration = mMovie.duration();
        // The frame time wraps around the duration: 2500 ms after the start of a 1000 ms GIF gives
        // frame time 500. A zero duration always shows frame 0.
        mMovie.setTime(duration > 0 ? (int) ((now - mMovieStart) % duration) : 0);

        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float scaleX = availableWidth / mMovie.width();
        float scaleY = availableHeight / mMovie.height();
        if (mType == TYPE.FIT_CENTER) {
            // FIT_CENTER uses the smaller factor on both axes to keep the aspect ratio, while
            // STREACH_TO_FIT keeps separate factors and fills the area.
            scaleX = scaleY = Math.min(scaleX, scaleY);
        }
        // Leftover space is split evenly: 300 px available for a 100 px movie at scale 2 leaves
        // (300 - 200) / 2 = 50 px on each side, after the padding.
        float left = getPaddingLeft() + (availableWidth - mMovie.width() * scaleX) / 2;
        float top = getPaddingTop() + (availableHeight - mMovie.height() * scaleY) / 2;

        canvas.save();
        canvas.translate(left, top);
        canvas.scale(scaleX, scaleY);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();

        // Only a GIF with a duration keeps redrawing; one without is drawn once, until something
        // else invalidates the view.
        if (duration > 0) {
            postInvalidateOnAnimation();
        }
    }
}
