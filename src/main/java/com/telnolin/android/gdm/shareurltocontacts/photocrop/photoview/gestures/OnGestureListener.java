/*
 * Callbacks that receive drag offsets, a fling's start point and velocities, and a scale factor
 * together with its focus point.
 */
package com.telnolin.android.gdm.shareurltocontacts.photocrop.photoview.gestures;

public interface OnGestureListener {

    public void onDrag(float dx, float dy);

    public void onFling(float startX, float startY, float velocityX, float velocityY);

    public void onScale(float scaleFactor, float focusX, float focusY);
}
