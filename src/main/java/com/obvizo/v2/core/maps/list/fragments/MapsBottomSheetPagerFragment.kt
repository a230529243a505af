/*
 * Shows a map fragment behind a bottom sheet whose content is a ViewPager with one list page per
 * subsection, and keeps the two in sync. The pager adapter's callback caches each subsection's
 * items in a SparseArray and pushes them to the map when they belong to the current subsection;
 * page changes push the cached items again. Bottom sheet state changes switch the visibility of
 * the map, the list content and the grapple, and the map button's label and icon. Inset changes
 * recompute the collapsed sheet height and the map padding from the measured map button.
 * onViewCreated must set mapContainer before the map fragment is added and assign pager before the
 * bottom sheet is configured.
 */
package com.obvizo.v2.core.maps.list.fragments

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import bouwen.app.gielissen.R

import com.obvizo.v2.InsetsManager
import com.obvizo.v2.core.common.fragments.AbsBaseListFragment
import com.obvizo.v2.core.common.fragments.SimpleNavbarPagerFragment
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.common.utils.ui.getPx
import com.obvizo.v2.core.common.viewmodels.BrowsingModeViewModel
import com.obvizo.v2.core.common.views.bottomsheet.GBBottomSheet
import com.obvizo.v2.core.common.views.buttons.GBButtonGlobalStyleHelper
import com.obvizo.v2.core.common.views.buttons.GBButtonIcon
import com.obvizo.v2.core.data.content.DataManager
import com.obvizo.v2.core.data.content.IDataManager
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.maps.list.adapters.MapBottomSheetPagerAdapter
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

import com.google.android.material.bottomsheet.BottomSheetBehavior

import kotlinx.coroutines.launch

open class MapsBottomSheetPagerFragment : SimpleNavbarPagerFragment(), IDataManager.ItemsListener {
    private val TAG = MapsBottomSheetPagerFragment::class.java.simpleName

    companion object {
        /**
         * Builds the bundle with createBundle and adds the template type under the "templateType"
         * key that recoverBundle reads back.
         */
        fun newInstance(sectionId: String?, subsectionIndex: Int, templateType: SettingsConstants.TemplateType): MapsBottomSheetPagerFragment {
            val fragment = MapsBottomSheetPagerFragment()
            val bundle = fragment.createBundle(sectionId, subsectionIndex)
            bundle.putSerializable("templateType", templateType)
            fragment.arguments = bundle
            return fragment
        }
    }

    protected var mTemplateType: SettingsConstants.TemplateType? = null
        private set

    protected var mBrowsingModeViewModel: BrowsingModeViewModel? = null
        private set

    override fun recoverBundle(bundle: Bundle?) {
        super.recoverBundle(bundle)
        bundle?.let {
            try {
                // If the stored value cannot be read or cast, the failure is only logged and
                // mTemplateType keeps its previous value.
                mTemplateType = it.getSerializable("templateType") as SettingsConstants.TemplateType?
            } catch (e: Exception) {
                GBLog.d(TAG, "Failed to recover bundle")
            }
        }
    }

    /*-------------------- VIEW COMPONENTS --------------------*/
    protected var pagerAdapter: MapBottomSheetPagerAdapter? = null

    protected lateinit var mapContainer: FrameLayout
    protected lateinit var mapListFragment: MapListFragment

    protected lateinit var bottomSheet: GBBottomSheet
    protected lateinit var mapButton: GBButtonIcon
    protected lateinit var mapRefreshButton: GBButtonIcon

    /**
     * Keyed by subsection index, with -1 stored under 0; a page whose items have not arrived yet
     * has no entry, so selecting it passes null to the map.
     */
    protected val mMapsListItemsBySubsection = SparseArray<List<GBItem>?>()

    /*-------------------- VIEW CREATION --------------------*/

    protected open fun configureBottomSheet() {
        bottomSheet.apply {

            init(mSectionId)

            setContent(pager)

            // The peek height is set just before mBackground is first drawn, after layout has run.
            OneShotPreDrawListener.add(mBackground) {
                setPeekHeight(GBBottomSheet.grappleHeight)
            }

            // Leaves room for the navbar above the fully expanded sheet.
            setExpandedOffset(mUnderNavbarHeight, true)

            // The button label changes only in the two settled states: collapsed means the map is
            // showing, so the button offers the list. During dragging or settling, neither content
            // nor map is hidden, so both stay visible.
            onStateChange { state ->
                if (state == BottomSheetBehavior.STATE_EXPANDED || state == BottomSheetBehavior.STATE_COLLAPSED) {
                    updateMapButton(state == BottomSheetBehavior.STATE_COLLAPSED)
                }

                bottomSheetGrapple.visibility = if (state == BottomSheetBehavior.STATE_EXPANDED) View.INVISIBLE else View.VISIBLE
                content.visibility = if (state == BottomSheetBehavior.STATE_COLLAPSED) View.GONE else View.VISIBLE
                mapContainer.visibility = if (state == BottomSheetBehavior.STATE_EXPANDED) View.GONE else View.VISIBLE
                this@MapsBottomSheetPagerFragment.bottomSheet.enableCustomShadow(state != BottomSheetBehavior.STATE_EXPANDED)
            }

            isFadeEffectEnabled = true

            //This will allow to keep the grapple visually in this location while the bottom sheet isn't initialized
            bottomSheetGrapple.visibility = View.INVISIBLE

            // Posted so that it runs after layout; the sheet starts expanded with the map hidden,
            // matching the map label set by updateMapButton(false).
            post {
                expand()
                mapContainer.visibility = View.GONE
            }

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = super.onCreateView(inflater, container, savedInstanceState)

        // Inflates into contentView, which the superclass set up in super.onCreateView.
        inflater.inflate(R.layout.map_bottom_sheet_pager_fragment, contentView, true)

        // Scoped to the activity, so the same instance is shared with other fragments of that
        // activity.
        mBrowsingModeViewModel = ViewModelProvider(requireActivity()).get(BrowsingModeViewModel::class.java)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /** MAP **/
        mapContainer = view.findViewById(R.id.map_container)!!

        //Categories are only displayed when the section has several subsections
        mCategoryTemplate = if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId)
        else SettingsConstants.CategoryTemplate.NONE

        // Needs mapContainer, because the map fragment is added into that container's id.
        initMapFragment()

        /** PAGER **/
        val viewPager = ViewPager(requireContext()).apply {
            id = R.id.viewPagerId
        }

        // The adapter is created once and reused when the view is created again.
        if (pagerAdapter == null) {
            pagerAdapter = MapBottomSheetPagerAdapter(childFragmentManager, mSectionId, mTemplateType) { mapItems: ArrayList<GBItem>, subsectionIndex: Int ->
                val index = if (subsectionIndex == -1) 0 else subsectionIndex
                mMapsListItemsBySubsection.put(index, mapItems)

                // The comparison uses the index as reported, before -1 is mapped to 0.
                if (mSubsectionIndex == subsectionIndex) {
                    mapListFragment.refreshMapPoints(mapItems, subsectionIndex)
                }
            }
        }

        viewPager.adapter = pagerAdapter

        // initPagerBehaviour and configureBottomSheet both read pager, so it must be assigned
        // first.
        pager = viewPager

        initPagerBehaviour()

        /** BOTTOM SHEET **/
        bottomSheet = view.findViewById<GBBottomSheet>(R.id.maps_bottomsheet)!!
        configureBottomSheet()

        /** MAP BUTTON **/
        mapButton = view.findViewById<GBButtonIcon>(R.id.display_map_or_list_btn)!!

        if (isMapButtonEnabled()) {
            // false gives the map label, matching the sheet's initial expanded state.
            updateMapButton(false)

            mapButton.setOnClickListener {
                bottomSheet.toggleState()
            }
        } else {
            mapButton.visibility = View.GONE
        }

        mapButton.apply {

            // Waits for the first pre-draw with a measured height, reports the button height plus
            // twice its bottom margin (48 px and 16 px give 80), then removes itself. Returning
            // true lets the draw continue.
            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    if (measuredHeight > 0) {
                        val visualButtonBottomMargin = this@MapsBottomSheetPagerFragment.resources.getDimensionPixelSize(R.dimen.maps_visual_button_margin_bottom)

                        InsetsManager.setAdditionalHeight(mSectionId, measuredHeight + 2 * visualButtonBottomMargin)

                        viewTreeObserver.removeOnPreDrawListener(this)
                    }

                    return true
                }
            })

        }

        /** MAP REFRESH BUTTON **/
        mapRefreshButton = view.findViewById(R.id.refresh_map_button)!!

        if (Settings.getGbsettingsSectionsMapRefreshButtonEnabled(mSectionId)) {

            mapRefreshButton.apply {

                visibility = View.VISIBLE

                customizeRefreshFloatingButton()

                setOnClickListener {
                    // The button stays hidden until itemsRetrieved or itemsNotRetrieved shows it
                    // again.
                    it.visibility = View.GONE
                    DataManager.instance().getItemsByGeolocWithLocation(this@MapsBottomSheetPagerFragment, mSectionId, mSubsectionIndex, mapListFragment.getDisplayedLocation())
                }

            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            }
        }
    }

    private fun initMapFragment() {

        mapListFragment = MapListFragment(mSectionId)
        mapListFragment.disableInsetsManagment()

        childFragmentManager.beginTransaction().apply {
            // Including hashCode in the tag gives each instance of this fragment its own tag.
            // commit schedules the transaction rather than running it immediately.
            add(mapContainer.id, mapListFragment, "map${hashCode()}")
            commit()
        }
    }

    override fun initPagerBehaviour() {
        super.initPagerBehaviour()

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Posted so the selected page's view is looked up after the page change. The
                // behavior is pointed at that view as the child whose scrolling it coordinates
                // with.
                pager.post {
                    pagerAdapter?.let {
                        bottomSheet.bottomSheetBehavior.updateScrollingChild(it.getItem(position).view)
                    }
                }

                // Sends the cached items for the new position, or null if none have arrived.
                mapListFragment.refreshMapPoints(mMapsListItemsBySubsection[position], position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    /*-------------------- TOGGLE MAP OR LIST --------------------*/

    private fun updateMapButton(showList: Boolean) {
        val mapButtonIconSize = resources.getDimensionPixelSize(R.dimen.map_detail_lv1button_icon_w)

        val mapShapeStyle = Settings.getGbsettingsSectionsShowMapButton(mSectionId)

        val buttonHelper = GBButtonGlobalStyleHelper.startHelperButton(mapButton)

        mapButton.setText(if (showList) Languages.getMapShowList() else Languages.getMapShowMap())
        // showList picks both the label and the icon name, "list" or "map_button".
        buttonHelper.styleButtonWithLevelAndIcon(1, mapShapeStyle, if (showList) "list" else "map_button", mapButtonIconSize)
    }

    //Calculates the height of the collapsed bottom sheet to correctly pad the map and position the map button
    protected open fun updateViewInsets() {
        // The button sits above the system inset by its normal margin. The collapsed height stacks
        // the button height, that margin, getPx(8), the grapple and the inset. With a 48 px
        // button, a 16 px margin, getPx(8) at 16, a 20 px grapple and a 30 px inset, this gives a
        // button margin of 46 and a collapsed height of 130. It reads measuredHeight, which is 0
        // before the button is measured.
        val mapButtonBottomMargin = resources.getDimensionPixelSize(R.dimen.maps_visual_button_margin_bottom)
        val insetValue = InsetsManager.getInsetValue(mSectionId)
        val newBottomMargin = mapButtonBottomMargin + insetValue

        (mapButton.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = newBottomMargin

        val collapsedHeight = mapButton.measuredHeight + mapButtonBottomMargin + getPx(8) + GBBottomSheet.grappleHeight + insetValue
        bottomSheet.setCollapsedHeight(collapsedHeight)
        mapListFragment.setMapPaddingBottom(collapsedHeight)
        mapListFragment.setMapPaddingTop(mUnderNavbarHeight)
    }

    /**
     * This fragment always reports its navbar as collapsed.
     */
    override fun isNavbarCollapsed(): Boolean = true

    override fun onScreenStateChanged(state: InsetsManager.OnScreenState?) {
        super.onScreenStateChanged(state)
        // Each inset change recomputes the sheet height and the map padding after the superclass
        // has handled it.
        updateViewInsets()
    }

    private fun customizeRefreshFloatingButton() {

        val refreshButtonPaddingInPx = requireContext().resources.getDimensionPixelSize(R.dimen.gbbutton_padding)

        val gradientMode = Settings.getGbsettingsSectionsMapbuttonbackgroundcolorgradient(mSectionId)

        mapRefreshButton.apply {
            background = UiUtils.createStyledBackground(context, Settings.getGbsettingsSectionsMapbuttonbackgroundcolor(mSectionId), gradientMode, true, SettingsConstants.ButtonStyle.ROUNDED_NORMAL)

            textView.setTextColor(Settings.getGbsettingsSectionsMapbuttoniconcolor(mSectionId))

            textView.text = Languages.getMapRefreshButton()

            val params = layoutParams as ViewGroup.MarginLayoutParams

            // Adds to the margin set in the layout so the button sits below the navbar.
            params.topMargin += mUnderNavbarHeight

            layoutParams = params

            setPadding(refreshButtonPaddingInPx, refreshButtonPaddingInPx, refreshButtonPaddingInPx, refreshButtonPaddingInPx)
        }
    }

    override fun itemsRetrieved(container: IDataManager.ItemsContainer?) {
        // Both lines throw if the container, its index or the adapter is null.
        val subsectionIndex = container?.subsectionIndex!!
        val subsectionsCount = pagerAdapter?.count!!

        // Results for an index above the page count are dropped, and the refresh button then stays
        // hidden.
        if (subsectionIndex > subsectionsCount) {
            return
        }

        val localAdapter = pagerAdapter

        // Only pages that are AbsBaseListFragment receive the items; other page types are skipped.
        if (localAdapter != null && localAdapter.getItem(container.subsectionIndex) is AbsBaseListFragment) {
            (localAdapter.getItem(container.subsectionIndex) as AbsBaseListFragment).itemsRetrieved(container)
        }

        mapRefreshButton.visibility = View.VISIBLE
    }

    override fun itemsNotRetrieved() {
        // If loading fails, the button is shown again so that the user can retry.
        mapRefreshButton.visibility = View.VISIBLE
    }

    /**
     * Subclasses override this to hide the map button and skip its click handling.
     */
    protected open fun isMapButtonEnabled(): Boolean = true

}
