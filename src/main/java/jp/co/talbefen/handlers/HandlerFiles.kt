package jp.co.talbefen.handlers

import android.app.Activity
import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File

/**
 * Stores values as JSON files in the app's private files directory.
 */
class HandlerFiles constructor(ctx: Context, activity: Activity) {
    var ctx: Context
    var activity: Activity

    init {
        this.ctx = ctx
        this.activity = activity
    }

    fun writeFile(fileName: String, value: Any) {
        File(ctx.filesDir, fileName).writeText(Gson().toJson(value))
    }

    fun <T> readFile(fileName: String, clazz: Class<T>): T {
        return Gson().fromJson(File(ctx.filesDir, fileName).readText(), clazz)
    }

    fun <T> readFileList(fileName: String, clazz: Class<T>): ArrayList<T> {
        // A TypeToken keeps the element type that ArrayList::class alone loses to erasure.
        val listType = TypeToken.getParameterized(java.util.ArrayList::class.java, clazz).type
        return Gson().fromJson(File(ctx.filesDir, fileName).readText(), listType)
    }
}
