package com.zaldevia.baicai04.bean

import android.appwidget.AppWidgetManager
import java.io.Serializable

/**
 * A dated thing. createAt, set when it is made, is its identity in the store. bgColor is an index
 * into ACONST.bgColor; mAppWidgetId is the home-screen widget that shows it, INVALID_APPWIDGET_ID
 * for none.
 */
class Thing : Serializable {
    var title: String? = null
    var type: String? = null
    var date: String? = null
    var remark: String? = null
    var bgColor: Int = 0
    var istop: Boolean = false
    var doRemid: Boolean = false
    var remindDayBefore: Int = 0
    var remindTimeBefore: String? = null
    var mAppWidgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID
    var createAt: Long = System.currentTimeMillis()
}
