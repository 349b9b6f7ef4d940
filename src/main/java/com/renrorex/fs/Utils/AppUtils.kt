/*
 * Stateless helpers for setting video volume, parsing key=value text, reformatting dates, setting
 * margins and converting dp to pixels.
 */
package com.renrorex.fs.Utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.renrorex.fs.widget.CustomVideoView
import java.text.SimpleDateFormat
import java.util.Locale

object AppUtils {

    fun setVolume(volume: Float, view: CustomVideoView?) {
        view?.setVolume(volume)
    }

    /**
     * Parses "k1=v1&k2=v2" (as in Alipay's auth result) into a map.
     */
    fun getStringToMap(str: String?): Map<String, String?> {
        val map = HashMap<String, String?>()
        // Pairs with no '=' or with an empty key are dropped, the value keeps any later '=', and a
        // repeated key keeps its last value. So a=1&b=x=y&c gives a→1 and b→x=y.
        str?.split("&")?.forEach {
            val i = it.indexOf('=')
            if (i > 0) map[it.substring(0, i)] = it.substring(i + 1)
        }
        return map
    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" date in the given pattern; other text is
     * returned as it is.
     */
    fun stringToDate(date: String, pattern: String): String {
        // The full timestamp pattern is tried first because parsing with the date-only pattern
        // would also accept the leading date of a timestamp and drop its time.
        for (source in arrayOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")) {
            val parsed = runCatching { SimpleDateFormat(source, Locale.getDefault()).parse(date) }.getOrNull()
            if (parsed != null) return SimpleDateFormat(pattern, Locale.getDefault()).format(parsed)
        }
        return date
    }

    fun setViewMargin(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.setMargins(left, top, right, bottom)
        view.layoutParams = params
    }

    /**
     * Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
     */
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
