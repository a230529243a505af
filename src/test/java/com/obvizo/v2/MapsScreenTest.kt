/*
 * Robolectric tests that launch MainActivity, or put a given MapsBottomSheetPagerFragment in its
 * content, and check the maps screen. They look at its views, its bottom sheet state and the map's
 * markers. Items arrive through tasks that DataManager posts to the main looper, so tests idle
 * that looper before asserting. The expected titles and counts come from the app's settings and
 * subsection assets. StartApp draws the launched screen into a PNG file.
 */
package com.obvizo.v2

import android.graphics.*
import android.os.*
import android.view.*
import android.widget.*
import androidx.viewpager.widget.*
import bouwen.app.gielissen.*
import com.obvizo.v2.core.common.views.bottomsheet.*
import com.obvizo.v2.core.data.content.*
import com.obvizo.v2.core.maps.list.fragments.*
import com.obvizo.v2.data.SettingsConstants.TemplateType.*
import maps.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.*
import org.robolectric.*
import org.robolectric.Shadows.*
import org.robolectric.annotation.*
import java.io.*
import java.time.*

private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

/**
 * setup moves the activity through create, start and resume before returning it.
 */
private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val root = launch().window.decorView
        idle()
        println(shadowOf(root).innerText())
        // Uses the laid-out size of the decor view; native graphics mode makes the drawing produce
        // real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory of the test run.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

@RunWith(RobolectricTestRunner::class)
class MapsScreenTest {
    /**
     * Starts on subsection 0 of the places section with the compact template, and turns off the
     * map button through isMapButtonEnabled.
     */
    class NoMapButton : MapsBottomSheetPagerFragment() {
        init {
            arguments = newInstance("places", 0, COMPACT_LIST).arguments
        }

        /**
         * Exposes the protected template field to the templateType test.
         */
        val type get() = mTemplateType
        override fun isMapButtonEnabled() = false
    }

    private lateinit var screen: MapsBottomSheetPagerFragment
    private fun <T : View> find(id: Int) = screen.requireView().findViewById<T>(id)!!
    private fun sheet() = find<GBBottomSheet>(R.id.maps_bottomsheet).bottomSheetBehavior
    /**
     * Skips the pager's child 0, so page(0) is the first page and page(-1) is that first child,
     * which pagesAndTabs reads as the tab titles.
     */
    private fun page(index: Int) = find<ViewGroup>(R.id.viewPagerId).getChildAt(index + 1)
    private fun text(view: View) = shadowOf(view).innerText()
    /**
     * Takes the view of the first child fragment as the map.
     */
    private fun map() = screen.childFragmentManager.fragments[0].view as MapView
    private fun markers() = map().markers.joinToString(" ") { it.title }

    private fun start(fragment: MapsBottomSheetPagerFragment? = null) = launch().supportFragmentManager.run {
        fragment?.let { beginTransaction().replace(android.R.id.content, it).commitNow() }
        idle()
        // The last fragment is the screen: either the one just committed or the one MainActivity
        // created.
        screen = fragments.last() as MapsBottomSheetPagerFragment
    }

    @Test
    fun startsOnTheList() {
        start()
        // 3 is BottomSheetBehavior.STATE_EXPANDED, so the screen opens with the list sheet
        // expanded; the last word of all its text must be the final place name.
        assertEquals(listOf("Maastricht", 3, View.VISIBLE), listOf(text(screen.requireView()).substringAfterLast(" "), sheet().state, find<View>(R.id.refresh_map_button).visibility))
    }

    @Test
    fun mapButtonToggles() {
        start()
        val button = find<TextView>(R.id.display_map_or_list_btn)
        button.performClick()
        idle()
        // 4 is STATE_COLLAPSED: the first click collapses the sheet and relabels the button, and
        // the second click restores both.
        assertEquals(listOf(4, "Show list"), listOf(sheet().state, button.text))
        button.performClick()
        idle()
        assertEquals(listOf(3, "Show map"), listOf(sheet().state, button.text))
    }

    @Test
    fun listsLoad() {
        start()
        // Marker titles must equal the text of page 0's list, and page 1 must hold three rows.
        assertEquals(listOf(text(page(0)), 3), listOf(markers(), (page(1) as ListView).count))
    }

    @Test
    fun pagesAndTabs() {
        start()
        find<ViewPager>(R.id.viewPagerId).currentItem = 1
        idle()
        // After page 1 is selected, the markers follow that page's items and page 0 has nested
        // scrolling turned off.
        assertEquals(listOf("Sights Parks", text(page(1)), false), listOf(text(page(-1)), markers(), page(0).isNestedScrollingEnabled))
        // Index -1 opens the sights section without a chosen subsection; the first child's text
        // must then equal the markers.
        start(MapsBottomSheetPagerFragment.newInstance("sights", -1, COMPACT_LIST))
        assertEquals(text(page(-1)), markers())
    }

    @Test
    fun refresh() {
        start()
        val refresh = find<View>(R.id.refresh_map_button)
        // Moves the camera before the refresh; the expected order below is the reloaded list for
        // this position.
        map().camera.latitude = 50.8514
        map().camera.longitude = 5.6912
        refresh.performClick()
        // The button hides at once, before the posted load runs.
        assertEquals(View.GONE, refresh.visibility)
        idle()
        assertEquals(listOf("Markt Vrijthof Sint Servaasbrug", markers(), View.VISIBLE), listOf(text(page(0)), text(page(0)), refresh.visibility))
        refresh.visibility = View.GONE
        // screen is passed as the listener, so any delivery, even for another subsection, must
        // bring the refresh button back.
        DataManager.instance().getItemsByGeolocWithLocation(screen, "places", 2, null)
        idle()
        assertEquals(View.VISIBLE, refresh.visibility)
    }

    @Test
    fun insets() {
        start()
        // Sends a 40-pixel bottom system inset through the screen's root view.
        screen.requireView().dispatchApplyWindowInsets(WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 0, 0, 40)).build())
        val collapsed = 48 + 16 + 8 + 24 + 40
        // Each expected value adds that 40-pixel inset to fixed sizes; the sheet's peek height and
        // the map's bottom padding share one sum.
        assertEquals(listOf(collapsed, collapsed, 48 + 2 * 16 + 40), listOf(sheet().peekHeight, map().paddingBottom, page(0).paddingBottom))
    }

    @Test
    fun templateType() {
        val fragment = NoMapButton().also { start(it) }
        // A later recoverBundle carrying only templateType LIST must leave the COMPACT_LIST type
        // taken from the arguments.
        fragment.recoverBundle(Bundle().apply { putString("templateType", "LIST") })
        assertEquals(COMPACT_LIST, fragment.type)
    }

    @Test
    fun noMapButton() {
        start(NoMapButton())
        assertEquals(View.GONE, find<View>(R.id.display_map_or_list_btn).visibility)
    }
}
