// Stand-in for com.google.android.ads.nativetemplates.NativeTemplateStyle (not served): AdMob's native template style.
package com.google.android.ads.nativetemplates;

import android.graphics.drawable.ColorDrawable;

public final class NativeTemplateStyle {
    public static final class Builder {
        /**
         * Ignores the color, so the built style holds nothing.
         */
        public Builder withMainBackgroundColor(ColorDrawable color) {
            return this;
        }

        public NativeTemplateStyle build() {
            return new NativeTemplateStyle();
        }
    }
}
