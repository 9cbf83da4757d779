/*
 * Contract for a touch handler that consumes motion events, reports whether a scale gesture is in
 * progress and forwards gestures to a listener.
 */
package com.telnolin.android.gdm.shareurltocontacts.photocrop.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    public boolean onTouchEvent(MotionEvent ev);

    public boolean isScaling();

    public void setOnGestureListener(OnGestureListener listener);
}
