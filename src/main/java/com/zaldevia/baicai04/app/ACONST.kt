package com.zaldevia.baicai04.app

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Base64
import com.zaldevia.baicai04.R
import com.zaldevia.baicai04.activity.EditActivity
import com.zaldevia.baicai04.bean.Thing
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

/**
 * The app's constants and its store: every Thing lives, serialized, under one key of the
 * SharedPreferences that getSp returns.
 */
object ACONST {
    private const val KEY_THINGS = "things"

    val bgColor = intArrayOf(R.color.bg_red, R.color.bg_orange, R.color.bg_green, R.color.bg_blue, R.color.bg_purple)

    fun getSp(context: Context): SharedPreferences {
        return context.getSharedPreferences("baicai04", Context.MODE_PRIVATE)
    }

    fun getTypes(context: Context, sp: SharedPreferences): List<String> {
        return context.resources.getStringArray(R.array.types).toList()
    }

    fun getContentList(context: Context): ArrayList<Thing> {
        return read(getSp(context))
    }

    /**
     * Stores thing in place of the stored one with the same createAt, or adds it.
     */
    fun saveThing(context: Context, thing: Thing) {
        val sp = getSp(context)
        val list = read(sp)
        val index = list.indexOfFirst { it.createAt == thing.createAt }
        if (index >= 0) list[index] = thing else list.add(thing)
        write(sp, list)
    }

    fun deleteThing(sp: SharedPreferences, thing: Thing) {
        val list = read(sp)
        list.removeAll { it.createAt == thing.createAt }
        write(sp, list)
    }

    /**
     * Whole days from today to date (as "yyyy-M-d"), negative once it has passed.
     */
    fun calDiffDays(date: String?): Int {
        val today = parseDate(SimpleDateFormat("yyyy-MM-dd").format(Date()))
        return Math.round((parseDate(date).time - today.time) / 86400000.0).toInt()
    }

    /**
     * A thing's date ("yyyy-M-d", as the date picker writes it) at midnight.
     */
    fun parseDate(date: String?): Date {
        return SimpleDateFormat("yyyy-MM-dd").parse(date)
    }

    /**
     * Opens EditActivity with thing. The widget id is the request code, so each widget keeps its
     * own PendingIntent, and FLAG_UPDATE_CURRENT gives it the thing as it is now.
     */
    fun getOpenPendingIntent(context: Context, thing: Thing): PendingIntent {
        val intent = Intent(context, EditActivity::class.java)
        intent.putExtra("thing", thing)
        intent.putExtra("mAppWidgetId", thing.mAppWidgetId)
        return PendingIntent.getActivity(context, thing.mAppWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    @Suppress("UNCHECKED_CAST")
    private fun read(sp: SharedPreferences): ArrayList<Thing> {
        val text = sp.getString(KEY_THINGS, null) ?: return ArrayList()
        val input = ObjectInputStream(ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)))
        return input.use { it.readObject() as ArrayList<Thing> }
    }

    private fun write(sp: SharedPreferences, list: ArrayList<Thing>) {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(list) }
        sp.edit().putString(KEY_THINGS, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply()
    }
}
