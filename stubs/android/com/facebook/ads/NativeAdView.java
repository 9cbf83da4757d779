/*
 * Plain stand-in for the Facebook Audience Network NativeAdView (an ad service, not served here).
 * render builds the fixed-height template in the given colours: a title line and a call-to-action
 * button. This build loads no ads, so the template has no ad text in it.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class NativeAdView {

    public enum Type {
        HEIGHT_120(120);

        final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    private NativeAdView() {
    }

    public static View render(Context context, NativeAd nativeAd, Type type, NativeAdViewAttributes attributes) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);

        LinearLayout template = new LinearLayout(context);
        template.setOrientation(LinearLayout.VERTICAL);
        template.setGravity(Gravity.CENTER_VERTICAL);
        template.setPadding(padding, padding, padding, padding);
        template.setBackgroundColor(attributes.backgroundColor);
        template.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (type.heightDp * density)));

        TextView title = new TextView(context);
        title.setTextColor(attributes.titleTextColor);
        template.addView(title);

        Button action = new Button(context);
        action.setTextColor(attributes.buttonTextColor);
        action.setBackgroundColor(attributes.buttonColor);
        template.addView(action);
        return template;
    }
}
