/*
 * Shared stateless dialog button handler that closes whichever dialog was clicked.
 */
package com.dalvodex.trick2021

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener{
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
