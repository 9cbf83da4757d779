/*
 * Sets its look once in the constructor, like Button but without a fill: a StateListDrawable of
 * plain colours as background, a ColorStateList for the text, and padding of 16dp at the sides and
 * 8dp at top and bottom.
 */
package com.telnolin.android.gdm.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * Flat button: coloured text from android:text with no background of its own. Pressed shows a
 * light grey background and disabled text is grey.
 */
public class ButtonFlat extends android.widget.Button {

    private static final int TEXT_NORMAL = 0xFF1E88E5;
    private static final int TEXT_DISABLED = 0xFFBDBDBD;
    private static final int BACKGROUND_PRESSED = 0x33000000;

    public ButtonFlat(Context context) {
        this(context, null);
    }

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
        StateListDrawable background = new StateListDrawable();
        // The pressed shade also needs enabled, so a disabled button gives no touch feedback;
        // every other state falls to the transparent entry.
        background.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                new ColorDrawable(BACKGROUND_PRESSED));
        background.addState(new int[0], new ColorDrawable(0x00000000));
        setBackground(background);

        // The first match wins: disabled gives grey text, and every other state gets the normal
        // colour.
        setTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]},
                new int[]{TEXT_DISABLED, TEXT_NORMAL}));
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        int h = (int) (16 * density);
        int v = (int) (8 * density);
        setPadding(h, v, h, v);
    }
}
