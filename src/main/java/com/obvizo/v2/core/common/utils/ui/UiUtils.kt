/*
 * Converts dp to whole pixels with the system density, for example 56 dp at density 2.0 gives 112.
 * Also builds GradientDrawable backgrounds whose second color is 20% darker when gradient is set,
 * with a corner radius from the button style.
 */
package com.obvizo.v2.core.common.utils.ui

import android.content.*
import android.content.res.*
import android.graphics.*
import android.graphics.drawable.*
import androidx.core.graphics.*
import com.obvizo.v2.data.*

fun getPx(dp: Int) = (dp * Resources.getSystem().displayMetrics.density).toInt()

object UiUtils {
    fun createStyledBackground(context: Context, color: Int, gradient: Boolean, pressedState: Boolean, style: SettingsConstants.ButtonStyle) = GradientDrawable().apply {
        colors = intArrayOf(color, if (gradient) ColorUtils.blendARGB(color, Color.BLACK, 0.2f) else color)
        cornerRadius = style.cornerDp * context.resources.displayMetrics.density
    }
}
