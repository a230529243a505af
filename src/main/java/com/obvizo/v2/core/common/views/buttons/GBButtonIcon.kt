/*
 * A TextView used as an icon button, with textView pointing at itself. A helper styles one such
 * button from global settings for a level: the level's background color without gradient, its text
 * color, and a left icon sized iconSize pixels square.
 */
package com.obvizo.v2.core.common.views.buttons

import android.content.*
import android.util.*
import android.widget.*
import com.obvizo.v2.core.common.utils.ui.*
import com.obvizo.v2.data.*

class GBButtonIcon(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    val textView = this
}

class GBButtonGlobalStyleHelper(private val button: GBButtonIcon) {
    companion object {
        fun startHelperButton(button: GBButtonIcon) = GBButtonGlobalStyleHelper(button)
    }

    fun styleButtonWithLevelAndIcon(level: Int, style: SettingsConstants.ButtonStyle, iconName: String, iconSize: Int) = button.run {
        background = UiUtils.createStyledBackground(context, Settings.getGbsettingsGlobalButtonsLevelBackgroundcolor(level), false, true, style)
        setTextColor(Settings.getGbsettingsGlobalButtonsLevelTextcolor(level))
        // getIdentifier gives 0 for an unknown name, and getDrawable then throws, so iconName must
        // name an existing drawable.
        val icon = resources.getDrawable(resources.getIdentifier(iconName, "drawable", context.packageName), null)
        setCompoundDrawables(icon.apply { setBounds(0, 0, iconSize, iconSize) }, null, null, null)
    }
}
