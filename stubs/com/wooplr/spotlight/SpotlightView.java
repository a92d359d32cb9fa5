// Stand-in for com.wooplr.spotlight.SpotlightView (not served): a heading and sub-heading shown over a target view until a touch dismisses them.
package com.wooplr.spotlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SpotlightView extends FrameLayout {
    public SpotlightView(Context context) {
        super(context);
    }

    private void dismiss() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    public static class Builder {
        private final Activity activity;
        private int headingTvColor, headingTvSize, subHeadingTvColor, subHeadingTvSize, maskColor;
        private String headingTvText, subHeadingTvText;
        private View target;
        private boolean performClick, dismissOnTouch, dismissOnBackPress;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The duration is ignored in this stub, unlike the Spotlight library, which uses it to
         * time the intro animation.
         */
        public Builder introAnimationDuration(long duration) {
            return this;
        }

        /**
         * The flag is ignored here, while the library uses it to choose a reveal animation for the
         * intro.
         */
        public Builder enableRevealAnimation(boolean enable) {
            return this;
        }

        public Builder performClick(boolean performClick) {
            this.performClick = performClick;
            return this;
        }

        /**
         * Ignored here, while the library fades the texts in over this duration.
         */
        public Builder fadeinTextDuration(long duration) {
            return this;
        }

        public Builder headingTvColor(int color) {
            headingTvColor = color;
            return this;
        }

        public Builder headingTvSize(int size) {
            headingTvSize = size;
            return this;
        }

        public Builder headingTvText(String text) {
            headingTvText = text;
            return this;
        }

        public Builder subHeadingTvColor(int color) {
            subHeadingTvColor = color;
            return this;
        }

        public Builder subHeadingTvSize(int size) {
            subHeadingTvSize = size;
            return this;
        }

        public Builder subHeadingTvText(String text) {
            subHeadingTvText = text;
            return this;
        }

        public Builder maskColor(int color) {
            maskColor = color;
            return this;
        }

        public Builder target(View target) {
            this.target = target;
            return this;
        }

        /**
         * Ignored here, while the library animates its pointer line over this duration.
         */
        public Builder lineAnimDuration(long duration) {
            return this;
        }

        /**
         * Ignored here, while the library draws its pointer line and arc in this color.
         */
        public Builder lineAndArcColor(int color) {
            return this;
        }

        public Builder dismissOnTouch(boolean dismissOnTouch) {
            this.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder dismissOnBackPress(boolean dismissOnBackPress) {
            this.dismissOnBackPress = dismissOnBackPress;
            return this;
        }

        public Builder enableDismissAfterShown(boolean enable) {
            return this;
        }

        public SpotlightView show() {
            SpotlightView view = new SpotlightView(activity);
            // The mask here is a flat color over the whole window, target included, whereas the
            // library leaves the target visible through a highlighted opening.
            view.setBackgroundColor(maskColor);
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView heading = new TextView(activity);
            heading.setText(headingTvText);
            heading.setTextColor(headingTvColor);
            heading.setTextSize(headingTvSize);
            texts.addView(heading);
            TextView subHeading = new TextView(activity);
            subHeading.setText(subHeadingTvText);
            subHeading.setTextColor(subHeadingTvColor);
            subHeading.setTextSize(subHeadingTvSize);
            texts.addView(subHeading);
            // The texts sit over the target, where it lies in the window.
            Rect targetRect = new Rect();
            target.getGlobalVisibleRect(targetRect);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = targetRect.left;
            params.topMargin = targetRect.top;
            view.addView(texts, params);
            view.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP && dismissOnTouch) {
                    view.dismiss();
                    if (performClick && targetRect.contains((int) event.getRawX(), (int) event.getRawY())) target.performClick();
                }
                return true;
            });
            if (dismissOnBackPress) {
                view.setFocusableInTouchMode(true);
                view.setOnKeyListener((v, keyCode, event) -> {
                    if (keyCode != KeyEvent.KEYCODE_BACK) return false;
                    if (event.getAction() == KeyEvent.ACTION_UP) view.dismiss();
                    return true;
                });
            }
            ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            view.requestFocus();
            return view;
        }
    }
}
