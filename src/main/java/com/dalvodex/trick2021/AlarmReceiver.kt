/*
 * Handles an incoming broadcast by taking a wake lock through WakeLocker and then opening a fake
 * call screen. Intents without a pref_device_pos extra open CallScreenActivity and stop there.
 * Otherwise onReceive reads the device position and call id from the extras and stores the id in
 * call_id. setDevice then uses the position to pick one of seven call activities. Each chosen
 * activity receives fake_call set to "scheduled" and the call id as a string.
 */
package com.dalvodex.trick2021

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class AlarmReceiver : BroadcastReceiver() {

    private val VERSION_NUMBER: String = "fake_data"
    /**
     * Set in onReceive just before setDevice runs, so setDevice sends the id of the broadcast
     * being handled, or 0 when the call_id extra is absent.
     */
    var call_id: Int = 0

    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.extras
        // The wake lock is taken before the extras are checked, so it is held on both paths,
        // including the early return.
        WakeLocker.acquire(context)

        // The main screen's alarms carry no device style: they ring its own call screen.
        if (!intent.hasExtra("pref_device_pos")) {
            context.startActivity(Intent(context, CallScreenActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            return
        }
        // hasExtra returned true on this path, so extras are present and the !! does not throw
        // here.
        val devicePos = bundle!!.getInt("pref_device_pos", 0)
        call_id = bundle.getInt("call_id",0)

        Log.d("AlarmReceiver", "received is ${call_id}")

            setDevice(devicePos,context)


    }

    // Opens the fake call screen matching the chosen device style
    private fun setDevice(devicePos: Int, context: Context) {
        // Positions 0 to 5 each map to one activity; any other value, such as 6 or -1, falls
        // through to IosCallSlideActivity.
        when (devicePos) {
            0 -> {
                val fakeCallIntent = Intent(context, AndroidNougatCallActivity::class.java)
                fakeCallIntent.putExtra("fake_call", "scheduled")
                // The id is converted to a String, so 7 arrives as the string extra "7", not as an
                // Int.
                fakeCallIntent.putExtra("call_id", call_id.toString())
                // Assigning flags replaces any flags already set, so CLEAR_TOP has to come before
                // addFlags; swapping the two lines would drop NEW_TASK.
                fakeCallIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                fakeCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // Starting an activity from a receiver's context requires FLAG_ACTIVITY_NEW_TASK,
                // which is added to CLEAR_TOP.
                context.startActivity(fakeCallIntent)
            }


            1 -> {
                val fakeCallIntent = Intent(context, SamsungCallActivity::class.java)
                fakeCallIntent.putExtra("fake_call", "scheduled")
                fakeCallIntent.putExtra("call_id", call_id.toString())
                fakeCallIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                fakeCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(fakeCallIntent)

            }
            2 -> {

                val fakeCallIntent = Intent(context, AndroidXiaomi9CallActivity::class.java)
                fakeCallIntent.putExtra("fake_call", "scheduled")
                fakeCallIntent.putExtra("call_id", call_id.toString())
                fakeCallIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                fakeCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(fakeCallIntent)

            }
            3 -> {
                val fakeCallIntent = Intent(context, iosCallActivity::class.java)
                fakeCallIntent.putExtra("fake_call", "scheduled")
                fakeCallIntent.putExtra("call_id", call_id.toString())
                fakeCallIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                fakeCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(fakeCallIntent)

            }
            4 -> {
                val fakeCallIntent = Intent(context, OppoCallActivity::class.java)
                fakeCallIntent.putExtra("fake_call", "scheduled")
                fakeCallIntent.putExtra("call_id", call_id.toString())
                fakeCallIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                fakeCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(fakeCallIntent)

            }
            5 -> {
                val fakeCallIntent = Intent(context, Samung9CallActivity::class.java)
                fakeCallIntent.putExtra("fake_call", "scheduled")
                fakeCallIntent.putExtra("call_id", call_id.toString())
                fakeCallIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                fakeCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(fakeCallIntent)

            }
            else -> {

                // Default branch for every device position not matched above.
                val fakeCallIntent = Intent(context, IosCallSlideActivity::class.java)
                fakeCallIntent.putExtra("fake_call", "scheduled")
                fakeCallIntent.putExtra("call_id", call_id.toString())
                fakeCallIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                fakeCallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(fakeCallIntent)

            }
        }
    }
}
