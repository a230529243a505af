/*
 * Loads settings first, since every getter needs them, then fills the screen with the maps
 * section's bottom-sheet pager. The pager starts at subsection 0, or at -1 when subsections are
 * disabled, and gets the section's template type.
 */
package com.obvizo.v2

import android.os.*
import androidx.fragment.app.*
import com.obvizo.v2.core.maps.list.fragments.*
import com.obvizo.v2.data.*

class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Settings.load(applicationContext)
        val id = Settings.getGbsettingsMapsSection()
        val index = if (Settings.getGbsettingsSectionsSubsectionsEnabled(id)) 0 else -1
        supportFragmentManager.beginTransaction().replace(android.R.id.content, MapsBottomSheetPagerFragment.newInstance(id, index, Settings.getGbsettingsSectionsTemplateType(id))).commit()
    }
}
