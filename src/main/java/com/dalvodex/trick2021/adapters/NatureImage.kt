/*
 * Lists the seven drawables used by the pager in page order; an entry's place gives its position,
 * and the entry count gives the page count.
 */
package com.dalvodex.trick2021.adapters

import com.dalvodex.trick2021.R

internal enum class NatureImage(val drawableRes: Int) {
    NATURE0(R.drawable.mtrl_bottomappbar_fab_cradle_rounded_corner_radius),
    NATURE1(R.drawable.mtrl_bottomappbar_fab_cradle_vertical_offset),
    NATURE2(R.drawable.icon_size_xstand),
    NATURE3(R.drawable.ios_slide_h),
    NATURE4(R.drawable.item_touch_helper_max_drag_scroll_per_frame),
    NATURE5(R.drawable.item_touch_helper_swipe_escape_max_velocity),
    NATURE6(R.drawable.item_touch_helper_swipe_escape_velocity)
}
