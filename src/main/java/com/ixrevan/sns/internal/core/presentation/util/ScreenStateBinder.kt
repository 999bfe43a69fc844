/*
 * Replaces the layout inside root whenever the state's class changes, and reuses the current
 * binding when a new state of the same class arrives.
 */
package com.ixrevan.sns.internal.core.presentation.util

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.ixrevan.sns.core.presentation.base.ScreenContract

internal class ScreenStateBinder<T : ScreenContract.ScreenState>(
    private val root: ViewGroup?,
    private val onScreenChanged: ((T?, T?) -> Unit)?
) {

    private var currentState: T? = null
    private var currentBinding: ViewBinding? = null

    fun <V : ViewBinding> bind(
        state: T,
        bindingBuilder: (LayoutInflater, ViewGroup) -> V,
        doOnce: ((V) -> Unit)? = null,
        onEachUpdate: ((V) -> Unit)? = null
    ): V? {
        // This compares classes, not equality, so any new instance of the same state class reuses
        // the binding and runs only onEachUpdate.
        if (currentState?.javaClass == state.javaClass) {
            return (currentBinding as? V)?.apply { onEachUpdate?.invoke(this) }
        }

        // With no root, nothing is inflated and the state is not recorded, so the next call tries
        // again.
        val parent = root?.also { it.removeAllViews() } ?: return null
        val view = bindingBuilder(LayoutInflater.from(parent.context), parent)

        // Called before currentState is replaced, so the callback receives the old state and then
        // the new one.
        onScreenChanged?.invoke(currentState, state)
        currentState = state
        currentBinding = view

        doOnce?.invoke(view)
        onEachUpdate?.invoke(view)

        return view
    }

}
