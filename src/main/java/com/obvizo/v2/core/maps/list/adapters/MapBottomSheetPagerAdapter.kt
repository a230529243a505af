/*
 * Creates one MapListPageFragment per subsection up front, or a single page when subsections are
 * disabled, and hands them to a ViewPager that resumes only the current page. Each page fills its
 * list and then passes its items and subsection index to the shared callback.
 */
package com.obvizo.v2.core.maps.list.adapters

import androidx.fragment.app.*
import com.obvizo.v2.core.common.fragments.*
import com.obvizo.v2.core.data.content.*
import com.obvizo.v2.core.data.models.content.*
import com.obvizo.v2.data.*
import com.obvizo.v2.data.SettingsConstants.*

class MapBottomSheetPagerAdapter(fm: FragmentManager, private val sectionId: String?, templateType: TemplateType?, callback: (ArrayList<GBItem>, Int) -> Unit) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    // For example, three subsections give pages for 0, 1 and 2, while disabled subsections give
    // one page for -1, which Settings reads as subsection 0.
    private val pages = (if (Settings.getGbsettingsSectionsSubsectionsEnabled(sectionId)) List(Settings.getGbsettingsSectionsSubsectionsCount(sectionId)) { it } else listOf(-1))
        .map { MapListPageFragment(sectionId, it, templateType, callback) }

    override fun getCount() = pages.size
    // Negative positions are clamped to the first page.
    override fun getItem(position: Int): Fragment = pages[maxOf(position, 0)]
    override fun getPageTitle(position: Int) = Settings.getGbsettingsSectionsSubsectionsTitle(sectionId, position)
}

class MapListPageFragment(sectionId: String?, subsectionIndex: Int, templateType: TemplateType?, private val callback: (ArrayList<GBItem>, Int) -> Unit) :
    AbsBaseListFragment(sectionId, subsectionIndex, if (templateType == TemplateType.COMPACT_LIST) android.R.layout.test_list_item else android.R.layout.simple_list_item_1) {
    override fun itemsRetrieved(container: IDataManager.ItemsContainer?) {
        super.itemsRetrieved(container)
        callback(container!!.items, container.subsectionIndex)
    }
}
