/*
 * Reads one subsection's places from the JSON asset named in settings and reports them to a
 * listener, always from a task posted to the main looper. ItemsContainer pairs the items with
 * their subsection index, so a listener serving several pages can tell deliveries apart.
 */
package com.obvizo.v2.core.data.content

import android.location.*
import android.os.*
import com.obvizo.v2.core.data.models.content.*
import com.obvizo.v2.data.*
import org.json.*

interface IDataManager {
    interface ItemsListener {
        fun itemsRetrieved(container: ItemsContainer?)
        fun itemsNotRetrieved()
    }

    class ItemsContainer(val subsectionIndex: Int, val items: ArrayList<GBItem>)
}

object DataManager {
    fun instance() = this

    fun getItemsByGeolocWithLocation(listener: IDataManager.ItemsListener, sectionId: String?, subsectionIndex: Int, location: Location?) {
        Handler(Looper.getMainLooper()).post {
            val items = try {
                val json = JSONArray(Settings.readAsset(Settings.getGbsettingsSectionsSubsectionsFile(sectionId, subsectionIndex)))
                val places = List(json.length()) { json.getJSONObject(it).run { GBItem(getString("title"), getDouble("latitude"), getDouble("longitude")) } }
                // With a location the places are ordered nearest first by straight-line distance;
                // without one the file order is kept.
                ArrayList(if (location == null) places else places.sortedBy { location.distanceTo(Location("").apply { latitude = it.latitude; longitude = it.longitude }) })
            } catch (e: Exception) {
                // Any failure, such as a missing asset, a missing key or malformed JSON, ends in
                // itemsNotRetrieved.
                null
            }
            if (items == null) listener.itemsNotRetrieved() else listener.itemsRetrieved(IDataManager.ItemsContainer(subsectionIndex, items))
        }
    }
}
