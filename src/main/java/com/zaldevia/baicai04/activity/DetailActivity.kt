/*
 * Shows one stored thing on the same layout the home-screen widget uses, with the number of days
 * to or since its date. Callers open it through start, which puts the thing as a serializable
 * extra under the key that onCreate reads back.
 */
package com.zaldevia.baicai04.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zaldevia.baicai04.R
import com.zaldevia.baicai04.app.ACONST
import com.zaldevia.baicai04.base.BaseActivity
import com.zaldevia.baicai04.bean.Thing
import kotlinx.android.synthetic.main.widget_desktop.*

/**
 * Shows one thing as its widget does: title, date, and the days to or since it.
 */
class DetailActivity : BaseActivity() {

    override fun layoutId(): Int {
        return R.layout.widget_desktop
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen must be started with a Thing under "thing"; without one this cast fails.
        val thing = intent.getSerializableExtra("thing") as Thing
        tv_title.text = thing.title
        tvDate.text = thing.date
        val days = ACONST.calDiffDays(thing.date)
        // Today (0 days) counts as still to come. A date three days back gives -3, so the status
        // reads "已经" and the count below shows 3.
        tvStatus.text = if (days >= 0) "还有" else "已经"
        tvDays.text = "${Math.abs(days)}"
    }

    companion object {
        fun start(ctx: Context, thing: Thing) {
            val intent = Intent(ctx, DetailActivity::class.java)
            intent.putExtra("thing", thing)
            ctx.startActivity(intent)
        }
    }
}
