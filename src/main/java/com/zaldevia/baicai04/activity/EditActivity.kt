/*
 * Edits one Thing record (title, category, background colour, date, pin flag, remark and reminder)
 * on a screen where each row opens a dialog that writes straight into the shared `thing` field.
 * onCreate either takes the Thing passed in the intent and copies it onto the views through
 * refresh, or starts a blank Thing whose category comes from the "type" index. onNewIntent swaps
 * in a newly delivered Thing the same way. Save validates the record, stores it through ACONST,
 * redraws a bound home-screen widget, opens DetailActivity and finishes. Confirming the reminder
 * dialog schedules an alarm right away, without waiting for save.
 */
package com.zaldevia.baicai04.activity

import android.app.Activity
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.app.PendingIntent
import android.app.TimePickerDialog
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RemoteViews
import android.widget.TextView
import android.widget.TimePicker
import com.zaldevia.baicai04.R
import com.zaldevia.baicai04.adapter.BgColorAdapter
import com.zaldevia.baicai04.app.ACONST
import com.zaldevia.baicai04.base.BaseActivity
import com.zaldevia.baicai04.bean.Thing
import com.zaldevia.baicai04.custom.TlDialog
import com.zaldevia.baicai04.receiver.RemindReceiver
import com.zaldevia.baicai04.utils.AndroidUtils
import com.zaldevia.baicai04.utils.AppHelper
import kotlinx.android.synthetic.main.activity_edit.*
import java.util.ArrayList
import java.util.Calendar

class EditActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.activity_edit
    }

    /**
     * Null only until onCreate fills it. Every dialog callback and save dereference it with !!, so
     * they rely on onCreate having run first.
     */
    var thing: Thing? = null
    /**
     * Category names loaded once in onCreate. editType lists them in this order and finds the
     * current category by string match.
     */
    var types = ArrayList<String>()
    /**
     * Set from the Thing in refresh. The colour picker writes thing.bgColor directly and leaves
     * this field unchanged.
     */
    var selColor: Int = 0
    var selType: Int = 0
    /**
     * Time of the last share tap, used by share to drop repeated taps.
     */
    var lastClick: Long = 0
    /**
     * Index from the "type" extra. It is used only for a new Thing, to pick the initial category.
     */
    var choosedTypePosition: Int = 0

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra gives null, which selects the new-record branch below.
        thing = intent.getSerializableExtra("thing") as Thing?
        types.addAll(ACONST.getTypes(this, sp!!))
        if (thing == null) {
            // A new Thing is not stored yet, so the delete and share rows are hidden.
            delete_layout.visibility = View.GONE
            share_layout.visibility = View.GONE
            thing = Thing()
            // A missing extra defaults to 0. An index past the end falls back to the first
            // category, so index 5 with 3 categories shows types[0].
            choosedTypePosition = intent.getIntExtra("type", 0)
            AppHelper.log("===onCreate  choosedTypePosition $choosedTypePosition")
            if (choosedTypePosition < types.size) {
                tv_type.text = types[choosedTypePosition]
            } else {
                tv_type.text = types[0]
            }
        } else {
            refresh()
        }
        click()
    }

    fun click() {
        // The pin state is written straight to the Thing, so it is kept only if save runs later.
        topSwitch.setOnCheckedChangeListener { button, isChecked -> if (thing != null) thing!!.istop = isChecked }
        add_cancel.setOnClickListener { finish() }
        add_ok.setOnClickListener { save() }
        share_action.setOnClickListener { share() }
        delete_action.setOnClickListener { delete() }
        title_row.setOnClickListener { editTitle() }

        type_row.setOnClickListener { editType() }
        colors_row.setOnClickListener { editBgColor() }
        enddate_row.setOnClickListener { chooseTime() }
        remind_setting_row.setOnClickListener { remind() }
    }

    /**
     * Copies the stored fields onto the views. bgColor is an index into ACONST.bgColor, not a
     * colour value. The reminder summary is rewritten only when doRemid is true, otherwise the
     * layout text stays.
     */
    fun refresh() {
        tv_title.text = thing?.title
        tv_type.text = thing?.type
        selColor = thing!!.bgColor
        selected_color.setBackgroundColor(resources.getColor(ACONST.bgColor[thing!!.bgColor]))
        enddate.text = thing?.date
        topSwitch.isChecked = thing!!.istop
        remark.setText(thing!!.remark)
        if (thing!!.doRemid) {
            remind_setting_show.text = "提前" + thing!!.remindDayBefore + "天 于" + thing!!.remindTimeBefore + "提醒"
        }
    }

    override fun  onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // An intent without a Thing leaves the current edits untouched.
        val newThing = intent?.getSerializableExtra("thing") as Thing?
        if (newThing != null) {
            thing = newThing
            refresh()
        }

    }

    /**
     * 分享
     */
    fun share() {
        val now = System.currentTimeMillis()
        // Taps within 1000 ms of the previous tap are ignored, and lastClick is updated even on
        // ignored taps. With taps at 0, 800 and 1600 ms, only the first opens the chooser, because
        // 1600 − 800 is not over 1000.
        if (now - lastClick > 1000) {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, "http://app.mi.com/detail/71268")
            startActivity(Intent.createChooser(intent, "分享到。。。"))
        }
        lastClick = now
    }

    /**
     * 保存
     */
    fun save() {
        // Validation reads fields that the dialogs set on the Thing, not the views. A title of
        // only spaces is not empty and passes.
        if (TextUtils.isEmpty(thing!!.title)) {
            showToast("标题不能为空")
            return
        }
        if (TextUtils.isEmpty(thing!!.date)) {
            showToast("请选择日期")
            return
        }
        // Remark and category are copied from the views only here, so the Thing lacks them until
        // save.
        thing!!.remark = remark.text.toString()
        thing!!.type = tv_type.text.toString()
        ACONST.saveThing(this, thing!!)
        AppHelper.log(" save " + thing!!.mAppWidgetId)
        // INVALID_APPWIDGET_ID means the thing is not bound to a home-screen widget, so there is
        // nothing to redraw.
        if (thing!!.mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            refreshWidge(thing!!.mAppWidgetId)
        }
        // Opens the detail screen for the saved Thing, then returns RESULT_OK to the caller and
        // closes.
        DetailActivity.start(this, thing!!)
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    /**
     * Builds an intent that reopens this screen with the Thing and its widget id as extras.
     */
    private fun getOpenPendingIntent(context: Context, thing: Thing?): PendingIntent {
        val intent = Intent()
        intent.setClass(context, EditActivity::class.java)
        intent.putExtra("thing", thing)
        intent.putExtra("mAppWidgetId", thing!!.mAppWidgetId)
        // Intent matching ignores extras, so the widget id keeps one PendingIntent per widget and
        // FLAG_UPDATE_CURRENT replaces its earlier extras.
        return PendingIntent.getActivity(context, thing.mAppWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Rebuilds the whole widget layout from the current Thing, so fields not set here are left at
     * layout defaults.
     */
    fun refreshWidge(mAppWidgetId: Int) {
        val appWidgetManager = AppWidgetManager.getInstance(this)
        val remoteViews = RemoteViews(packageName,
                R.layout.widget_desktop)
        remoteViews.setTextViewText(com.ssjsbwdj.R.id.tv_title, thing!!.title)

        remoteViews.setTextViewText(com.ssjsbwdj.R.id.tvDate, thing!!.date)
        val diff = ACONST.calDiffDays(thing!!.date)
        // A non-negative diff picks 还有 and a negative one picks 已经. The count is shown without its
        // sign, so a diff of -2 displays as 2.
        if (diff >= 0) {
            remoteViews.setTextViewText(R.id.tvStatus, "还有")
        } else {
            remoteViews.setTextViewText(R.id.tvStatus, "已经")
        }

        remoteViews.setTextViewText(com.ssjsbwdj.R.id.tvDays, Math.abs(diff).toString())
        // Tapping the widget uses the PendingIntent built by ACONST, not the private helper above.
        remoteViews.setOnClickPendingIntent(R.id.widge, ACONST.getOpenPendingIntent(this, thing!!))
        if(appWidgetManager!=null){
            appWidgetManager.updateAppWidget(mAppWidgetId, remoteViews)
        }
    }

    /**
     * Sets an alarm remindDayBefore days before the date at remindTimeBefore ("H:m", 0:0 when
     * none was picked); RemindReceiver posts it.
     */
    fun sendRemindBroadcast() {
        if (TextUtils.isEmpty(thing!!.date)) return
        // "9:5" splits into hour 9 and minute 5. An empty string splits into [""], which makes
        // both parts 0.
        val time = (thing!!.remindTimeBefore ?: "").split(":")
        val c = Calendar.getInstance()
        c.time = ACONST.parseDate(thing!!.date)
        // Calendar.add crosses month boundaries, so going 5 days back from the 3rd lands in the
        // previous month.
        c.add(Calendar.DAY_OF_MONTH, -thing!!.remindDayBefore)
        c.set(Calendar.HOUR_OF_DAY, time[0].toIntOrNull() ?: 0)
        c.set(Calendar.MINUTE, time.getOrNull(1)?.toIntOrNull() ?: 0)
        // createAt truncated to Int serves as both request code and notification id. Confirming
        // again for the same Thing gives the same PendingIntent, so AlarmManager replaces the
        // earlier alarm.
        val id = thing!!.createAt.toInt()
        val intent = Intent(this, RemindReceiver::class.java).putExtra("title", thing!!.title).putExtra("id", id)
        val pi = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        (getSystemService(Context.ALARM_SERVICE) as AlarmManager).set(AlarmManager.RTC_WAKEUP, c.timeInMillis, pi)
    }

    /**
     * 提醒
     */
    fun remind() {
        val view = (getSystemService(Context.LAYOUT_INFLATER_SERVICE)as LayoutInflater).
                inflate(R.layout.layout_remind, null)
        val editText = view.findViewById<EditText>(R.id.edittext)
        val remindTimeLayout = view.findViewById<LinearLayout>(R.id.remind_hour_layout)
        val txtTime = view.findViewById<TextView>(R.id.remind_hour_show_text)
        val txtNotifyType = view.findViewById<TextView>(R.id.tvNotifyType)
        val dialog = TlDialog.Builder(this).setTitle("提醒设置")
        dialog.setContentView(view).setPositiveButton(R.string.confirm, { di, i ->
            di?.dismiss()
            // Empty or non-numeric input stores 0 days.
            if (!TextUtils.isEmpty(editText.text.toString())) {
                try {
                    thing!!.remindDayBefore = Integer.parseInt(editText.text.toString())
                } catch (e: Exception) {
                    thing!!.remindDayBefore = 0
                }

            } else {
                thing!!.remindDayBefore = 0
            }
            // The label text is stored as shown, even if no time was ever picked.
            thing!!.remindTimeBefore = txtTime.text.toString()

            // doRemid is toggled by the notify-type row inside this dialog. An alarm is scheduled
            // only when that flag is on at confirm time.
            if (thing!!.doRemid) {
                remind_setting_show.text = "提前" + thing!!.remindDayBefore + "天 于" + txtTime.text + "提醒"
                sendRemindBroadcast()
            } else {
                remind_setting_show.text = "无提醒"
            }
        }).show()

        remindTimeLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val timeDialog = TimePickerDialog(v.context, object : TimePickerDialog.
                OnTimeSetListener {
                    override fun onTimeSet(timePicker: TimePicker, hourOfDay: Int, minute: Int) {
                        // Values are not zero-padded, so 09:05 becomes "9:5". sendRemindBroadcast
                        // parses this format back.
                        txtTime.text = hourOfDay.toString() + ":" + minute
                    }
                }, 0, 0, true)
                timeDialog.show()
            }
        })

        // Fields are prefilled only when a reminder is on, otherwise they keep the layout
        // defaults.
        if (thing!!.doRemid) {
            editText.setText(thing!!.remindDayBefore.toString())
            txtTime.setText(thing!!.remindTimeBefore)
        }
        //将光标移至最后
        editText.setSelection(editText.text.toString().length)
        txtNotifyType.setText(if (thing!!.doRemid) "通过通知提醒   (点击此处修改)" else "不提醒   (点击此处修改)")
        txtNotifyType.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Writes the flag to the Thing immediately, so it stays changed even if the dialog
                // is closed without confirming.
                if (thing!!.doRemid) {
                    thing!!.doRemid = false
                    txtNotifyType.setText("不提醒   (点击此处修改)")
                } else {
                    thing!!.doRemid = true
                    txtNotifyType.setText("通过通知提醒   (点击此处修改)")
                }
            }
        })

    }

    /**
     * 删除事件
     */
    fun delete() {
        // Removes the Thing through ACONST only after the user confirms, then returns RESULT_OK
        // without opening another screen.
        TlDialog.Builder(this).setTitle(R.string.prompt).setMessage("请问是否删除此事件").setPositiveButton(R.string.confirm, { dialog, which ->
            dialog.dismiss()
            ACONST.deleteThing(sp!!, thing!!)
            setResult(Activity.RESULT_OK)
            finish()
        }) .setNegativeButton(R.string.cancel, { dialog, which -> dialog.dismiss() }).show()
    }

    /***
     * 编辑标题 弹出一个文本
     */
    fun editTitle() {
        val inflater = LayoutInflater.from(this)
        val layout = inflater.inflate(R.layout.layout_edit, null, false)
        val editText = layout.findViewById<EditText>(R.id.edittext)
        val builder = TlDialog.Builder(this).setTitle("编辑标题")
        builder.setContentView(layout).setPositiveButton(R.string.confirm, { di, i ->
            di.dismiss()
            // Only the view and the Thing change here. Nothing is persisted until save.
            tv_title.text = editText.text.toString()
            thing!!.title = editText.text.toString()
        }).setNegativeButton(R.string.cancel, { dialog, which -> dialog.dismiss() }).show()
        //显示键盘
        editText.postDelayed(object : Runnable {
            override fun run() {
                // Posted with a 10 ms delay so the keyboard request runs after show() and after
                // the text below has been set.
                AndroidUtils.showKeyboard(this@EditActivity, editText)
            }
        }, 10)
        // The cursor is placed after the existing title so typing appends to it.
        editText.setText(thing?.title)
        editText.setSelection(editText.text.toString().length)
    }

    /**
     * 编辑类型 弹出一个列表对话框
     */
    fun editType() {
        val items = types.toTypedArray()
        // Gives -1 when the Thing's category is not in types, and that value is passed as the
        // checked item.
        selType = types.indexOf(thing!!.type)
        val builder = TlDialog.Builder(this).setTitle("选择分类")
        builder.setSingleChoiceItems(items, selType, R.string.confirm, { dialog, which ->
            dialog.dismiss()
            tv_type.text = items[which]
            thing!!.type = items[which]
        }).show()
    }

    /**
     * 编辑背景颜色
     */
    fun editBgColor() {
        val view = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).
                inflate(R.layout.recyclerview, null)
        // The dialog is shown first, and the list is filled once the adapter is attached below.
        val show = TlDialog.Builder(this).setContentView(view).show()

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        val adapter = BgColorAdapter(this, ACONST.bgColor)
        adapter.setListener(object : BgColorAdapter.OnSeleListener {
            override fun select(position: Int) {
                show.dismiss()
                // Stores the list position, which is the same index refresh uses with
                // ACONST.bgColor.
                thing!!.bgColor = position
                //设置颜色背景
                selected_color.setBackgroundResource(ACONST.bgColor[position])
            }
        })
        recyclerView.adapter = adapter
    }

    /***
     * 选择日期
     */
    fun chooseTime() {
        // The picker opens at today's date, not at the Thing's existing date.
        val c = Calendar.getInstance()
        val mYear = c.get(Calendar.YEAR) // 获取当前年份
        val mMonth = c.get(Calendar.MONTH)// 获取当前月份
        val mDay = c.get(Calendar.DAY_OF_MONTH)// 获取当前月份的日期号码
        val dialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener({ view, year, monthOfYear, dayOfMonth ->
            enddate.text = (year.toString() + "-" + (monthOfYear + 1) + "-"
                    + dayOfMonth)
            thing!!.date = enddate.text.toString()
        }), mYear, mMonth, mDay)
        val minTime = Calendar.getInstance()
        minTime.set(1900, Calendar.JANUARY, 1)
        // Limits choices to the range from 1900-01-01 up to the start of 2100.
        dialog.datePicker.minDate = minTime.timeInMillis
        val maxTime = Calendar.getInstance()
        maxTime.set(2100, Calendar.JANUARY, 1)
        dialog.datePicker.maxDate = maxTime.timeInMillis
        dialog.show()
    }

    companion object {
        /**
         * Passing null opens the screen in new-record mode. No "type" extra is sent, so the first
         * category is used.
         */
        fun start(ctx:Context, thing:Thing?) {
            val intent = Intent(ctx, EditActivity::class.java)
            intent.putExtra("thing", thing)

            ctx.startActivity(intent)
        }
    }

}
