/*
 * Keeps one mutable OnScreenState per section id, null included, created with zeros on first
 * lookup and shared by everyone who reads or changes it. Listeners are grouped by the same id.
 * They receive that shared object after each change, and once more whenever their view attaches.
 */
package com.obvizo.v2

import android.view.*

object InsetsManager {
    class OnScreenState(var insetValue: Int, var additionalHeight: Int)

    fun interface Listener {
        fun onScreenStateChanged(state: OnScreenState?)
    }

    private val states = HashMap<String?, OnScreenState>()
    private val listeners = HashMap<String?, MutableList<Listener>>()

    private fun state(sectionId: String?) = states.getOrPut(sectionId) { OnScreenState(0, 0) }

    fun getInsetValue(sectionId: String?) = state(sectionId).insetValue

    fun setAdditionalHeight(sectionId: String?, height: Int) = change(sectionId) { additionalHeight = height }

    // While the view is attached; windowInset takes its bottom inset.
    fun addListener(sectionId: String?, listener: Listener, view: View, windowInset: Boolean) {
        val list = listeners.getOrPut(sectionId) { ArrayList() }
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // The listener is first brought up to date and only then added, so it also receives
            // later changes until its view detaches.
            override fun onViewAttachedToWindow(v: View) = listener.onScreenStateChanged(state(sectionId)).also { list += listener }
            override fun onViewDetachedFromWindow(v: View) = Unit.also { list -= listener }
        })
        if (windowInset) view.setOnApplyWindowInsetsListener { _, insets -> insets.also { change(sectionId) { insetValue = it.systemWindowInsetBottom } } }
    }

    // Sets bottom padding to inset plus additional height and zeroes the side padding; for
    // example, an inset of 40 and a height of 60 give 100.
    fun padBottom(sectionId: String?, view: View) = addListener(sectionId, { view.setPadding(0, view.paddingTop, 0, it!!.insetValue + it.additionalHeight) }, view, false)

    private fun change(sectionId: String?, change: OnScreenState.() -> Unit) {
        val state = state(sectionId).apply(change)
        // Iterates a copy, so listeners added or removed during a callback do not disturb this
        // loop.
        listeners[sectionId]?.toList()?.forEach { it.onScreenStateChanged(state) }
    }
}
