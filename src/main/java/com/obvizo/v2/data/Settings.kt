/*
 * Holds the application context and the parsed settings.json as process-wide state. load must run
 * before any getter or readAsset, because it is the only place that sets both lateinit fields.
 * Global keys sit at the top level, section keys under sections by id, and subsection keys in that
 * section's subsections array. SettingsConstants holds the enums whose names the section strings
 * must match.
 */
package com.obvizo.v2.data

import android.content.*
import android.graphics.*
import com.obvizo.v2.data.SettingsConstants.*
import org.json.*

// assets/settings.json: keys follow the getters.
object Settings {
    lateinit var context: Context
    private lateinit var json: JSONObject

    fun load(context: Context) {
        this.context = context
        json = JSONObject(readAsset("settings.json"))
    }

    // Reads a whole asset as UTF-8 text and closes the stream.
    fun readAsset(name: String) = context.assets.open(name).reader().use { it.readText() }

    // A null id fails at id!!, and an unknown id throws a JSONException.
    private fun section(id: String?) = json.getJSONObject("sections").getJSONObject(id!!)
    private fun string(id: String?, key: String) = section(id).getString(key)

    // Negative indices clamp to 0, so the -1 used for sections without subsections reads
    // subsections[0].
    private fun subsection(id: String?, index: Int, key: String) = section(id).getJSONArray("subsections").getJSONObject(maxOf(index, 0)).getString(key)

    fun getGbsettingsMapsSection() = json.getString("mapsSection")
    // Level 2 reads key globalButtonsLevel2Backgroundcolor, whose value must be a color string
    // that Color.parseColor accepts, such as #RRGGBB.
    fun getGbsettingsGlobalButtonsLevelBackgroundcolor(level: Int) = Color.parseColor(json.getString("globalButtonsLevel${level}Backgroundcolor"))
    fun getGbsettingsGlobalButtonsLevelTextcolor(level: Int) = Color.parseColor(json.getString("globalButtonsLevel${level}Textcolor"))
    fun getGbsettingsSectionsTitle(id: String?) = string(id, "title")
    // valueOf throws unless the string exactly matches an enum name, such as COMPACT_LIST.
    fun getGbsettingsSectionsTemplateType(id: String?) = TemplateType.valueOf(string(id, "templateType"))
    // A missing key reads as false.
    fun getGbsettingsSectionsSubsectionsEnabled(id: String?) = section(id).optBoolean("subsectionsEnabled")
    fun getGbsettingsSectionsSubsectionsCount(id: String?) = section(id).getJSONArray("subsections").length()
    fun getGbsettingsSectionsSubsectionsTitle(id: String?, index: Int) = subsection(id, index, "title")
    fun getGbsettingsSectionsSubsectionsFile(id: String?, index: Int) = subsection(id, index, "file")
    fun getGbsettingsSectionsCategoriesTemplate(id: String?) = CategoryTemplate.valueOf(string(id, "categoriesTemplate"))
    fun getGbsettingsSectionsMapRefreshButtonEnabled(id: String?) = section(id).optBoolean("mapRefreshButtonEnabled")
    fun getGbsettingsSectionsShowMapButton(id: String?) = ButtonStyle.valueOf(string(id, "showMapButton"))
    fun getGbsettingsSectionsMapbuttonbackgroundcolor(id: String?) = Color.parseColor(string(id, "mapbuttonbackgroundcolor"))
    fun getGbsettingsSectionsMapbuttonbackgroundcolorgradient(id: String?) = section(id).optBoolean("mapbuttonbackgroundcolorgradient")
    fun getGbsettingsSectionsMapbuttoniconcolor(id: String?) = Color.parseColor(string(id, "mapbuttoniconcolor"))
}

class SettingsConstants {
    enum class TemplateType { LIST, COMPACT_LIST }

    enum class CategoryTemplate { NONE, TABS }

    /**
     * cornerDp is multiplied by the display density to give the drawable's radius; 8 dp at density
     * 2.0 gives 16 px.
     */
    enum class ButtonStyle(val cornerDp: Int) { ROUNDED_NORMAL(8), ROUNDED_FULL(100) }
}
