/*
 * Keeps placed countdown widgets in step with the stored Things. onUpdate adds each id to the
 * process-wide idsSet and appends a timestamped line per id to a file on external storage. It then
 * redraws every widget through updateAppWidget, which builds the same views as
 * WidgeConfigureActivity from each Thing whose stored widget id is valid. onDeleted removes the
 * ids from idsSet and resets matching Things to INVALID_APPWIDGET_ID before saving them, which
 * frees those Things for the configure screen's checkHas.
 */
package com.zaldevia.baicai04.widge

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.IBinder
import android.widget.RemoteViews

import com.zaldevia.baicai04.R
import com.zaldevia.baicai04.app.ACONST
import com.zaldevia.baicai04.utils.AppHelper

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class WidgetProvider : AppWidgetProvider() {
    private val ACTION_UPDATE_ALL = AppWidgetManager.ACTION_APPWIDGET_UPDATE

    companion object {
        var mIndex: Int = 0
        /**
         * Shared by every provider instance in the process, filled in onUpdate and emptied in
         * onDeleted. It lives only in memory, so it starts empty whenever the process restarts.
         */
        private val idsSet = HashSet<Int>()
    }

    override fun peekService(myContext: Context, service: Intent): IBinder {
        return super.peekService(myContext, service)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onDeleted and the
        // other callbacks. The !! afterwards throws when a broadcast arrives with no action.
        super.onReceive(context, intent)
        val action = intent.action
        AppHelper.log("onReceive   ${action!!} ")
        if (ACTION_UPDATE_ALL == action) {
        }
    }


    /**
     * Writes a fixed count of 200 into the days view of each id in set. Each element is cast to
     * Int, so a set holding any other type throws ClassCastException.
     */
    private fun updateAllAppWidgets(context: Context, appWidgetManager: AppWidgetManager, set: Set<*>) {
        AppHelper.log("updateAllAppWidgets")
        for (appWidgetId in set) {
            val views = RemoteViews(context.packageName, R.layout.widget_desktop)
            views.setTextViewText(com.ssjsbwdj.R.id.tvDays, 200.toString())
            appWidgetManager.updateAppWidget(appWidgetId as Int, views)
        }
    }

    private fun updateAppWidget(context: Context){
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val listThings = ACONST.getContentList(context)

        // Widgets are redrawn from the stored Things, not from the ids passed to onUpdate, so an
        // id with no matching Thing gets no views, and Things whose id is invalid are skipped.
        listThings.forEach {
            if(it.mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID){
                val views = RemoteViews(context.packageName, R.layout.widget_desktop)
                views.setTextViewText(com.ssjsbwdj.R.id.tv_title, it.title)
                views.setTextViewText(com.ssjsbwdj.R.id.tvDate, it.date)
                // Same rule as the configure screen: zero or more days picks the first status
                // text, fewer picks the second, and the count shown is the absolute value.
                val days = ACONST.calDiffDays(it.date)
                if (days >= 0) {
                    views.setTextViewText(R.id.tvStatus, "还有")
                } else {
                    views.setTextViewText(R.id.tvStatus, "已经")
                }
                views.setTextViewText(com.ssjsbwdj.R.id.tvDays, "${Math.abs(days)}")

                // Each Thing gets its own click PendingIntent from ACONST, built from that Thing.
                views.setOnClickPendingIntent(R.id.widge,ACONST.getOpenPendingIntent(context,it))

                appWidgetManager?.updateAppWidget(it.mAppWidgetId,views)
            }
        }
    }

    override fun onEnabled(context: Context) {
        super.onEnabled(context)
    }

    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        AppHelper.log("onAppWidgetOptionsChanged appWidgetId $appWidgetId")
    }

    override fun onRestored(context: Context, oldWidgetIds: IntArray, newWidgetIds: IntArray) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
    }


    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        appWidgetIds.forEach { appWidgetId ->
            idsSet.add(appWidgetId)
            AppHelper.log("onUpdate appWidgetId $appWidgetId")
            saveFile(context, "appWidgetId $appWidgetId")
        }

        // Runs once after the loop, so every bound widget is redrawn even when appWidgetIds holds
        // only one id or is empty.
        updateAppWidget(context)

    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        // Clearing the id to INVALID_APPWIDGET_ID and saving lets checkHas accept this Thing again
        // and stops updateAppWidget from drawing it. The list is read fresh for each id, so earlier
        // saves in this loop are visible.
        appWidgetIds.forEach {
            idsSet.remove(it)
            //删除文件中对应的id
            ACONST.getContentList(context).forEach {thing ->
                if(thing.mAppWidgetId == it){
                    thing.mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
                    ACONST.saveThing(context,thing)
                }
            }
        }

        super.onDeleted(context, appWidgetIds)

    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
    }

    /**
     * Appends one line to 123.txt in the root of external storage: the current time as yyyy-MM-dd
     * HH:mm:ss, a space, then content. FileWriter opens in append mode and use closes the writer.
     * Any exception is printed and swallowed, so a failed write never interrupts onUpdate.
     */
    private fun saveFile(context: Context, content: String) {
        try {
            try {
                val sdFile = Environment.getExternalStorageDirectory().absoluteFile
                val date = Date()
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val time = sdf.format(date)
                val myFile = File(sdFile, "123.txt")
                val fileWriter = FileWriter(myFile, true)
                val bufferedWriter = BufferedWriter(fileWriter)
                bufferedWriter.use {
                    bufferedWriter.write("$time $content")
                    bufferedWriter.newLine()
                    bufferedWriter.flush()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
