/*
 * Drives a two-part pager: header pages load NatureImage drawables with Glide, and content pages
 * show one of two drawables depending on whether the page matches the stored screen number. That
 * number lives in the CallerPrefs held by controller, which instantiateHeaderItem creates. Tapping
 * a content image switches its drawable, posts a ScreenEvent with the position on the default
 * EventBus, and stores the position in controller. The content page at position 3 also shows a
 * spotlight hint shortly after it is built, which needs the context to be a SelectCallerScreen.
 */
package com.dalvodex.trick2021.adapters

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.dalvodex.trick2021.apeqbrsg.SelectCallerScreen
import com.dalvodex.trick2021.models.ScreenEvent
import com.dalvodex.trick2021.tatnfmut.CallerPrefs
import com.tbuonomo.creativeviewpager.R
import com.tbuonomo.creativeviewpager.adapter.CreativePagerAdapter
import com.wooplr.spotlight.SpotlightView
import org.greenrobot.eventbus.EventBus

class CreativeScreenAdapter(val context: Context) : CreativePagerAdapter {
    /**
     * Stays null until the first header page is built; while it is null, no content page matches
     * and the safe call on tap stores nothing.
     */
    var controller: CallerPrefs? = null
        private set

    override fun instantiateContentItem(inflater: LayoutInflater, container: ViewGroup, position: Int): View {
        val view: View = inflater.inflate(2131492944, container, false)
        val image: ImageView = view.findViewById(R.id.itemCreativeImage)
        // Compares the stored screenNumber with this page, e.g. with screenNumber 2, page 2 gets
        // the first drawable and pages 0, 1 and 3 get the second.
        if (controller != null && controller!!.screenNumber == position) {
            image.setImageDrawable(ContextCompat.getDrawable(context, com.dalvodex.trick2021.R.drawable.design_navigation_item_horizontal_padding) )
        } else {
            image.setImageDrawable(ContextCompat.getDrawable(context, com.dalvodex.trick2021.R.drawable.mtrl_btn_disabled_elevation) )
        }
        image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A tap changes only this page's image; other pages already built keep theirs
                // until they are instantiated again and re-read screenNumber.
                image.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        com.dalvodex.trick2021.R.drawable.design_navigation_item_horizontal_padding
                    )
                )
                EventBus.getDefault().post(ScreenEvent(position))
                controller?.screenNumber = position
            }
        })
        // Handler() uses the looper of the calling thread, so the hint runs on the thread that
        // built the page, 250 ms later.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                if (position == 3) {
                    // The hard cast throws ClassCastException if the adapter was built with any
                    // other context.
                    SpotlightView.Builder(context as SelectCallerScreen)
                        .introAnimationDuration(400)
                        .enableRevealAnimation(true)
                        .performClick(true)
                        .fadeinTextDuration(400)
                        .headingTvColor(context.resources.getColor(0x7f050068))
                        .headingTvSize(32)
                        .headingTvText("Select a screen")
                        .subHeadingTvColor(Color.parseColor("#ffffff"))
                        .subHeadingTvSize(16)
                        .subHeadingTvText("Click this to\nselect a caller screen")
                        .maskColor(Color.parseColor("#dc000000"))
                        .target(image)
                        .lineAnimDuration(400)
                        .lineAndArcColor(context.resources.getColor(0x7f050068))
                        .dismissOnTouch(true)
                        .dismissOnBackPress(true)
                        .enableDismissAfterShown(true)
                        .show()
                }
            }
        }, 250)
        return view
    }

    override fun getCount(): Int {
        // Seven pages, one per NatureImage entry; the header and bitmap lookups index the same
        // array, so positions must lie in 0 until this size.
        return NatureImage.values().size
    }

    override fun instantiateHeaderItem(inflater: LayoutInflater, container: ViewGroup, position: Int): View {
        val headerView = inflater.inflate(2131492941, container, false)
        val headerImage: ImageView = headerView.findViewById(com.dalvodex.trick2021.R.id.itemCreativeNatureImage)
        Glide.with(context).load(NatureImage.values()[position].drawableRes).into(headerImage)
        // A new CallerPrefs replaces controller each time a header page is built, and the cast
        // needs an Activity context.
        controller = CallerPrefs(context as Activity?)
        return headerView
    }

    override fun requestBitmapAtPosition(position: Int): Bitmap {
        // Decodes a new Bitmap on each call from the same resource that the header at this
        // position loads.
        return BitmapFactory.decodeResource(context.resources, NatureImage.values()[position].drawableRes)
    }
}
