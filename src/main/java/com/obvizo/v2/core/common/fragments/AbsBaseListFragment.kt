/*
 * Base list page that asks DataManager for one subsection's items when created. It shows their
 * titles in a nested-scrolling ListView whose bottom padding InsetsManager keeps up to date, and
 * subclasses choose the row layout. DataManager posts its work to the main looper, so results
 * arrive after onCreate returns, and each delivery replaces the titles shown before.
 */
package com.obvizo.v2.core.common.fragments

import android.os.*
import android.view.*
import android.widget.*
import androidx.fragment.app.*
import com.obvizo.v2.*
import com.obvizo.v2.core.data.content.*

abstract class AbsBaseListFragment(private val sectionId: String?, private val subsectionIndex: Int, private val rowLayout: Int) :
    Fragment(), IDataManager.ItemsListener {
    private val adapter by lazy { ArrayAdapter<String>(requireContext(), rowLayout) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DataManager.instance().getItemsByGeolocWithLocation(this, sectionId, subsectionIndex, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = ListView(inflater.context).also {
        it.isNestedScrollingEnabled = true
        it.adapter = adapter
        InsetsManager.padBottom(sectionId, it)
    }

    override fun itemsRetrieved(container: IDataManager.ItemsContainer?) {
        adapter.clear()
        adapter.addAll(container!!.items.map { it.title })
    }

    override fun itemsNotRetrieved() {}
}
