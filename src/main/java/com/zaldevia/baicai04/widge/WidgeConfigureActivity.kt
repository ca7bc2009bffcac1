/*
 * Lets the user bind one stored Thing to a home-screen widget that is being placed. onCreate reads
 * the widget id from the launch extras and lists the Things from ACONST.getContentList through
 * WidgeAdapter. Picking a Thing first runs checkHas. If that passes, the widget_desktop
 * RemoteViews are filled with the title, the date, a status text and the absolute day count,
 * pushed to AppWidgetManager, and the Thing is saved with the widget id. WidgetProvider later uses
 * that stored id to redraw and unbind the widget, so the id must be set on the Thing before
 * saveThing runs.
 */
package com.zaldevia.baicai04.widge

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.widget.RemoteViews
import android.widget.Toast

import com.zaldevia.baicai04.R
import com.zaldevia.baicai04.activity.EditActivity
import com.zaldevia.baicai04.adapter.WidgeAdapter
import com.zaldevia.baicai04.app.ACONST
import com.zaldevia.baicai04.bean.Thing

import kotlinx.android.synthetic.main.activity_widge_config.*

class WidgeConfigureActivity : AppCompatActivity() {
    // Id of the widget being configured. It stays INVALID_APPWIDGET_ID until onCreate reads the
    // extras, and every update, saved Thing and result in this class uses it.
    private var mAppWidgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID

    private var appWidgetManager: AppWidgetManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widge_config)

        intent.extras?.run {
            // With no extras the id stays INVALID_APPWIDGET_ID, the value checkHas and onDeleted
            // treat as "not placed on the desktop".
            mAppWidgetId = getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        }

        appWidgetManager = AppWidgetManager.getInstance(this)

        val listThings = ACONST.getContentList(this)

        val adapter = WidgeAdapter(this,listThings)

        recyclerConfig.layoutManager = LinearLayoutManager(this)
        recyclerConfig.adapter = adapter

        adapter.setOnSelected(object :WidgeAdapter.OnSelected{
            override fun select(position: Int, bean: Thing) {

                // checkHas reloads the stored list on every tap, so a Thing that is already bound
                // to another widget is refused and no Thing is bound to two widgets through this
                // screen.
                if(checkHas(bean)){
                    Toast.makeText(this@WidgeConfigureActivity.applicationContext, "桌面上已经存在，请换一个添加", Toast.LENGTH_SHORT).show()
                    return
                }

                val views = RemoteViews(packageName, R.layout.widget_desktop)
                views.setTextViewText(com.ssjsbwdj.R.id.tv_title, bean.title)
                views.setTextViewText(com.ssjsbwdj.R.id.tvDate, bean.date)
                // calDiffDays chooses the status text: zero or more days picks the first text and
                // a negative count picks the second. The view shows the absolute value, so -3 and
                // 3 both display 3.
                val days = ACONST.calDiffDays(bean.date)
                if (days >= 0) {
                    views.setTextViewText(R.id.tvStatus, "还有")
                } else {
                    views.setTextViewText(R.id.tvStatus, "已经")
                }
                views.setTextViewText(com.ssjsbwdj.R.id.tvDays, "${Math.abs(days)}")
                // Stored on the bean so the saved record links this Thing to this widget.
                bean.mAppWidgetId = mAppWidgetId

                views.setOnClickPendingIntent(R.id.widge, ACONST.getOpenPendingIntent(this@WidgeConfigureActivity,bean))

                appWidgetManager?.updateAppWidget(mAppWidgetId, views);

                ACONST.saveThing(this@WidgeConfigureActivity,bean)

                // RESULT_OK with the same widget id tells the host that configuration finished.
                // Without it the host drops the newly placed widget.
                val resultValue = Intent()

                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId)
                setResult(RESULT_OK, resultValue);

                finish()
            }
        })

    }

    // Opens EditActivity with the Thing and the widget id. Using the widget id as the request code
    // keeps one PendingIntent per widget, and FLAG_UPDATE_CURRENT replaces the extras of an
    // existing one.
    private fun getOpenPendingIntent(context: Context, thing: Thing): PendingIntent {
        val intent = Intent()
        intent.setClass(context, EditActivity::class.java)
        intent.putExtra("thing", thing)
        intent.putExtra("mAppWidgetId", mAppWidgetId)
        return PendingIntent.getActivity(context, mAppWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT)

    }

    fun checkHas(thingOri: Thing):Boolean{
        val listThings = ACONST.getContentList(this)
        listThings.forEach {
            // A Thing counts as already placed only when its stored widget id is valid, and
            // Things are matched by createAt, so createAt serves as the identity here.
            if(it.mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID && thingOri.createAt == it.createAt){
                return true
            }
        }
        return false
    }
}
