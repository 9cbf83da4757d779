/*
 * Hands on to the served com.pkmmte.view.CircularImageView (artifact
 * com.pkmmte.view:circularimageview:1.1) under the name the app imports. The served class reads
 * its attrs through com.pkmmte.view.R, which aapt2 generates from the library's resources with
 * the same ids as the checked-in com.pkmmte.circularimageview.R.
 */
package com.pkmmte.circularimageview;

import android.content.Context;
import android.util.AttributeSet;

public class CircularImageView extends com.pkmmte.view.CircularImageView {

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
