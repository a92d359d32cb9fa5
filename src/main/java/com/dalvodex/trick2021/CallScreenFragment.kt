/*
 * Shows an in-call screen whose caller name, number and image come from a CallerPrefs built on the
 * host activity. The layout is inflated in onCreateView, which also starts the call timer and
 * wires the end-call and speaker buttons. Both buttons call back into the host, which must be a
 * CallScreenActivity. Ending the call swaps the layout to an end screen and closes the activity
 * shortly after.
 */
package com.dalvodex.trick2021

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.dalvodex.trick2021.tatnfmut.CallerPrefs

/**
 * A simple [Fragment] subclass.
 * Use the [CallScreenFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CallScreenFragment : Fragment() {
    /**
     * Created fresh in every onCreateView, so it is non-null from inflation onward and readable
     * from outside but settable only here.
     */
    var callDetails: CallerPrefs?=null
        private set
    /**
     * Flips on each speaker tap while recording is on; picks both the playback flag and the
     * speaker icon.
     */
    private var muted:Boolean=false
    private var callerImage: ImageView?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getInt("tempVal")
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        callDetails= CallerPrefs(activity)
        var view:View=inflater.inflate(R.layout.fragment_call_screen,container,false)
        callerImage=view.findViewById(ViewIds.caller_image_inside)
        try {
            // A failed image load is only logged, so the name, number and timer are still shown.
            Glide.with(this).load(callDetails?.getCallerImage()).into(callerImage!!)
        } catch (e:Exception) {
            e.printStackTrace()
        }

        // The timer starts counting from the moment the view is inflated.
        view.findViewById<Chronometer>(ViewIds.chronometer1).start()

        view.findViewById<ImageView>(ViewIds.endCallInside).setOnClickListener {
            view.findViewById<Chronometer>(ViewIds.chronometer1).stop()
            endCall()
        }
        view.findViewById<LinearLayout>(ViewIds.speaker).setOnClickListener {
            // The speaker tap does nothing unless the caller settings report recording.
            if (callDetails?.isRecording()!!) {
                val callActivity = activity as CallScreenActivity
                if (!muted) {
                    callActivity.stopPlaying()
                    // Playback is restarted, not changed in place: the first tap replays the
                    // ringtone with true, the next with false, and so on.
                    callActivity.startPlaying(callActivity.getRingtonePath(), true)
                    muted = true

                    view.findViewById<ImageView>(ViewIds.speakers).setImageDrawable(resources.getDrawable(R.drawable.media2_widget_subtitle_shadow_radius))
                } else {
                    callActivity.stopPlaying()
                    callActivity.startPlaying(callActivity.getRingtonePath(), false)
                    muted = false
                    view.findViewById<ImageView>(ViewIds.speakers).setImageDrawable(resources.getDrawable(R.drawable.media2_widget_subtitle_shadow_offset))
                }

            }

        }

        var name:TextView= view.findViewById(ViewIds.caller_name_inside)
        name.text=callDetails?.getCallerName()
        var num:TextView= view.findViewById(ViewIds.caller_number_inside)
        num.text=callDetails?.getCallerNumber()

        return view
    }

    /**
     * Also used by the end-call button after it stops the timer; it needs the view to exist
     * because it looks up views through requireView.
     */
    fun endCall() {
        (activity as CallScreenActivity).stopPlaying()
        val view=requireView()
        view.findViewById<ImageView>(ViewIds.img_caller_bg).visibility=View.GONE
        view.findViewById<RelativeLayout>(ViewIds.rel_caller).visibility=View.GONE
        view.findViewById<RelativeLayout>(ViewIds.rel22).visibility=View.GONE
        view.findViewById<View>(ViewIds.end_screen).visibility=View.VISIBLE
        // After 1.5 seconds of end screen the activity closes; if the fragment has left its
        // activity by then, nothing happens.
        Handler().postDelayed({
            activity?.finish()
        },1500)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         *
         * @return A new instance of fragment CallScreenFragment.
         */
        fun newInstance(tempVal: Int) =
            CallScreenFragment().apply {
                // Stores the value under "tempVal", the key onCreate reads from the arguments.
                arguments = Bundle().apply {
                    putInt("tempVal", tempVal)
                }
            }
    }
}
