/*
 * Writes debug messages to logcat under the tag "baicai04".
 */
package com.zaldevia.baicai04.utils

import android.util.Log

object AppHelper {
    fun log(text: String) {
        Log.d("baicai04", text)
    }
}
