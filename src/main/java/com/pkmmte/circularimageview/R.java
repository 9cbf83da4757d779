package com.pkmmte.circularimageview;

public final class R {

    public R() {
    }

    public static final class attr {

        public static final int border = 0x7f0100f4;
        public static final int border_color = 0x7f0100f5;
        public static final int border_width = 0x7f0100f6;
        public static final int circularImageViewStyle = 0x7f0100fc;
        public static final int selector = 0x7f0100f7;
        public static final int selector_color = 0x7f0100f8;
        public static final int selector_stroke_color = 0x7f0100f9;
        public static final int selector_stroke_width = 0x7f0100fa;
        public static final int shadow = 0x7f0100fb;
    }

    public static final class styleable {

        public static final int CircularImageView[] = {
                0x7f0100f4, 0x7f0100f5, 0x7f0100f6, 0x7f0100f7, 0x7f0100f8, 0x7f0100f9, 0x7f0100fa, 0x7f0100fb
        };
        public static final int CircularImageView_border = 0;
        public static final int CircularImageView_border_color = 1;
        public static final int CircularImageView_border_width = 2;
        public static final int CircularImageView_selector = 3;
        public static final int CircularImageView_selector_color = 4;
        public static final int CircularImageView_selector_stroke_color = 5;
        public static final int CircularImageView_selector_stroke_width = 6;
        public static final int CircularImageView_shadow = 7;
        public static final int CustomCircularImageViewTheme[] = {
                0x7f0100fc
        };
        public static final int CustomCircularImageViewTheme_circularImageViewStyle = 0;

        public styleable() {
        }
    }

}
