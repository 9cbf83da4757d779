/*
 * Loads the Lato font family from the app's asset folder as Typeface objects, with one static
 * getter per weight. Each getter uses the Context only for its asset manager, builds a new
 * Typeface on every call, stores it in the matching static field and returns it. No getter reads
 * its field back, so each field only holds the most recent result.
 */
package com.telnolin.android.gdm.fonthelper;

import android.content.Context;
import android.graphics.Typeface;

public class Fonthelper {

    /*********************************************************************
     * This class contains the custom fonts set to the labels and buttons
     * and several other places throughout the application.
	 *********************************************************************/

    static Typeface Lato_light;
    static Typeface Lato_Regular;
    static Typeface Lato_bold;
    static Typeface Lato_thin;
    static Typeface semi_bold;

    Context context;

    /**
     * The path is relative to the assets folder. A missing or mistyped file name makes
     * createFromAsset throw at runtime.
     */
    public static Typeface getlato_Light(Context c) {
        Lato_light = Typeface.createFromAsset(c.getAssets(), "fonts/Lato-Light.ttf");
        return Lato_light;
    }

    public static Typeface getlato_Regular(Context c) {
        Lato_Regular = Typeface.createFromAsset(c.getAssets(), "fonts/Lato-Regular.ttf");
        return Lato_Regular;
    }

    public static Typeface getlato_bold(Context c) {
        Lato_bold = Typeface.createFromAsset(c.getAssets(), "fonts/Lato-Bold.ttf");
        return Lato_bold;
    }

    public static Typeface getlato_thin(Context c) {
        Lato_thin = Typeface.createFromAsset(c.getAssets(), "fonts/Lato-Thin.ttf");
        return Lato_thin;
    }

    public static Typeface getsemi_bold(Context c) {
        semi_bold = Typeface.createFromAsset(c.getAssets(), "fonts/Lato-Semibold.ttf");
        return semi_bold;
    }


}
