/*
 * Builds its whole look in code: a StateListDrawable of rounded GradientDrawables as background, a
 * ColorStateList for the text, fixed padding and, from Lollipop on, elevation. The one-argument
 * constructor calls the two-argument one, so XML and code creation look the same.
 */
package com.telnolin.android.gdm.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Raised button: white text from android:text on a coloured background. Pressed is darker and
 * disabled is grey.
 */
public class Button extends android.widget.Button {

    private static final int COLOR_NORMAL = 0xFF1E88E5;
    private static final int COLOR_PRESSED = 0xFF1565C0;
    private static final int COLOR_DISABLED = 0xFFBDBDBD;

    public Button(Context context) {
        this(context, null);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;

        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first entry that matches, so disabled comes first and wins
        // even while pressed; the empty set matches every state and so goes last.
        background.addState(new int[]{-android.R.attr.state_enabled}, shape(COLOR_DISABLED, density));
        background.addState(new int[]{android.R.attr.state_pressed}, shape(COLOR_PRESSED, density));
        background.addState(new int[0], shape(COLOR_NORMAL, density));
        setBackground(background);

        setTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]},
                new int[]{0xFF757575, 0xFFFFFFFF}));
        setGravity(Gravity.CENTER);
        // 16dp at the sides and 8dp at top and bottom: at density 3 that is 48 and 24 px.
        int h = (int) (16 * density);
        int v = (int) (8 * density);
        setPadding(h, v, h, v);
        // setElevation exists only from API 21, so older devices get a flat button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(2 * density);
        }
    }

    private static GradientDrawable shape(int color, float density) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(2 * density);
        return shape;
    }
}
