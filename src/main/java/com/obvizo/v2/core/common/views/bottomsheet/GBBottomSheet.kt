/*
 * A CoordinatorLayout holding one vertical white sheet: a gray grapple strip above a content
 * frame, driven by a BottomSheetBehavior subclass. init builds the sheet and attaches the
 * behavior, so it must run before the sheet can be shown or dragged. The remaining methods pass
 * heights, offsets and states to that behavior or change the sheet's look.
 */
package com.obvizo.v2.core.common.views.bottomsheet

import android.content.*
import android.graphics.*
import android.util.*
import android.view.*
import android.widget.*
import androidx.coordinatorlayout.widget.*
import com.google.android.material.bottomsheet.*
import com.google.android.material.bottomsheet.BottomSheetBehavior.*
import com.obvizo.v2.core.common.utils.ui.*

class GBBottomSheetBehavior : BottomSheetBehavior<View>() {
    fun updateScrollingChild(view: View?) {
        // Pages are the siblings of the given view; a null view, or a parent that is not a
        // ViewGroup, changes nothing.
        val pages = view?.parent as? ViewGroup ?: return
        // Only the given view keeps nested scrolling enabled; it is turned off for every other
        // sibling.
        for (i in 0 until pages.childCount) pages.getChildAt(i).isNestedScrollingEnabled = pages.getChildAt(i) == view
        view.requestLayout()
    }
}

class GBBottomSheet(context: Context, attrs: AttributeSet?) : CoordinatorLayout(context, attrs) {
    companion object {
        /**
         * Recomputed on each read, as 24 dp in pixels at the current system density.
         */
        val grappleHeight get() = getPx(24)
    }

    val bottomSheetBehavior = GBBottomSheetBehavior()
    val bottomSheetGrapple = View(context)
    val content = FrameLayout(context)
    private val sheet = LinearLayout(context)
    var isFadeEffectEnabled = false

    fun init(sectionId: String?) {
        bottomSheetGrapple.setBackgroundColor(Color.LTGRAY)
        sheet.setBackgroundColor(Color.WHITE)
        sheet.orientation = LinearLayout.VERTICAL
        sheet.addView(bottomSheetGrapple, -1, grappleHeight)
        sheet.addView(content)
        // -1 is MATCH_PARENT for both sides; the behavior set in these params is what makes the
        // sheet a bottom sheet.
        addView(sheet, LayoutParams(-1, -1).apply { behavior = bottomSheetBehavior })
    }

    fun onStateChange(listener: (Int) -> Unit) = bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetCallback() {
        override fun onStateChanged(sheet: View, state: Int) = listener(state)
        override fun onSlide(sheet: View, offset: Float) {
            // The offset runs from 0 when collapsed to 1 when expanded; negative offsets below the
            // collapsed height clamp to a fully transparent content.
            if (isFadeEffectEnabled) content.alpha = maxOf(offset, 0f)
        }
    })

    fun setContent(view: View) = content.addView(view)
    fun setPeekHeight(height: Int) = bottomSheetBehavior.setPeekHeight(height)
    fun setCollapsedHeight(height: Int) = setPeekHeight(height)
    fun setExpandedOffset(offset: Int, enabled: Boolean) = bottomSheetBehavior.run {
        // Enabling turns off fit-to-contents, so the expanded sheet stops offset pixels below the
        // top.
        isFitToContents = !enabled
        expandedOffset = offset
    }

    fun expand() = bottomSheetBehavior.setState(STATE_EXPANDED)
    /**
     * Any state but expanded, including collapsed or dragging, goes to expanded, and expanded goes
     * to collapsed.
     */
    fun toggleState() = bottomSheetBehavior.setState(if (bottomSheetBehavior.state == STATE_EXPANDED) STATE_COLLAPSED else STATE_EXPANDED)
    fun enableCustomShadow(enabled: Boolean) = sheet.setElevation(if (enabled) getPx(8).toFloat() else 0f)
}
