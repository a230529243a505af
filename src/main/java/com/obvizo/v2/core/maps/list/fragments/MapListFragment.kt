/*
 * Shows a section's map and turns loaded items into markers, with the camera centred on them. The
 * map's bottom padding follows InsetsManager unless disableInsetsManagment is called before the
 * view is created.
 */
package com.obvizo.v2.core.maps.list.fragments

import android.location.*
import android.os.*
import android.view.*
import androidx.fragment.app.*
import com.obvizo.v2.*
import com.obvizo.v2.core.data.models.content.*
import maps.*

class MapListFragment(private val sectionId: String?) : Fragment() {
    // Set in onCreateView, so the other methods need the view to exist.
    private lateinit var map: MapView
    private var insetsManaged = true

    fun disableInsetsManagment() {
        insetsManaged = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = MapView(inflater.context).also {
        map = it
        if (insetsManaged) InsetsManager.padBottom(sectionId, it)
    }

    fun refreshMapPoints(items: List<GBItem>?, subsectionIndex: Int) {
        map.markers.clear()
        // Old markers are cleared first, so a null or empty list leaves an empty map with the
        // camera unchanged.
        if (items.isNullOrEmpty()) return
        items.mapTo(map.markers) { Marker(it.title, it.latitude, it.longitude) }
        map.camera = Location("map").apply {
            // Centre of the items' bounding box: latitudes 50.84 and 50.86 give 50.85.
            latitude = (items.minOf { it.latitude } + items.maxOf { it.latitude }) / 2
            longitude = (items.minOf { it.longitude } + items.maxOf { it.longitude }) / 2
        }
    }

    fun getDisplayedLocation() = map.camera

    fun setMapPaddingTop(top: Int) = map.setPadding(0, top, 0, map.paddingBottom)
    fun setMapPaddingBottom(bottom: Int) = map.setPadding(0, map.paddingTop, 0, bottom)
}
