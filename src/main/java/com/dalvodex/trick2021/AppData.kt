/*
 * Keeps two mutable lists, one of CallDetails and one of DeviceDetails, in a single object shared
 * across the process.
 */
package com.dalvodex.trick2021

import com.dalvodex.trick2021.aamryqnr.CallDetails
import com.dalvodex.trick2021.aamryqnr.DeviceDetails

object AppData {

    var mCallArrayList: ArrayList<CallDetails> = ArrayList<CallDetails>()

    var mDeviceArrayList: ArrayList<DeviceDetails> = ArrayList<DeviceDetails>()


}
