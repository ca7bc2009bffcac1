package com.zaldevia.baicai04.base

import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast
import com.zaldevia.baicai04.app.ACONST

/**
 * A screen whose content view is layoutId(), with the store's SharedPreferences in sp.
 */
abstract class BaseActivity : AppCompatActivity() {

    var sp: SharedPreferences? = null

    abstract fun layoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sp = ACONST.getSp(this)
        setContentView(layoutId())
    }

    fun showToast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }
}
