/*
 * Feeds every touch to a GestureDetector whose fling handler chooses between swipe up and swipe
 * down. Subclasses override those two hooks, which do nothing by default.
 */
package com.dalvodex.trick2021.tatnfmut

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Calls onSwipeUp or onSwipeDown for a vertical fling on the view. Any other touch that ends
 * there counts as a tap and clicks the view.
 */
open class SwipeTouchListener(context: Context) : View.OnTouchListener {
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // A fling counts only when it moved farther vertically than horizontally. A missing
            // start event also declines it, and the gesture then falls through to the tap check.
            if (e1 == null || abs(e2.y - e1.y) <= abs(e2.x - e1.x)) {
                return false
            }
            if (e2.y < e1.y) onSwipeUp() else onSwipeDown()
            return true
        }
    })

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (!gestureDetector.onTouchEvent(event) && event.action == MotionEvent.ACTION_UP) {
            view.performClick()
        }
        // Returning true consumes every event, so the view's own click handling runs only through
        // the performClick above.
        return true
    }

    open fun onSwipeUp() {}

    open fun onSwipeDown() {}
}
