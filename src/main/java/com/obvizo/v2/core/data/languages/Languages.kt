/*
 * Returns the map screen's button labels from string resources, using the context that
 * Settings.load stores, so load must run first.
 */
package com.obvizo.v2.core.data.languages

import bouwen.app.gielissen.*
import com.obvizo.v2.data.*

object Languages {
    fun getMapShowList(): String = Settings.context.getString(R.string.map_show_list)

    fun getMapShowMap(): String = Settings.context.getString(R.string.map_show_map)

    fun getMapRefreshButton(): String = Settings.context.getString(R.string.map_refresh_button)
}
