/*
 * Property delegate that backs a property with one SavedStateHandle key: writes store the value,
 * and reads return it, or defaultValue when the key is absent or holds null.
 */
package com.ixrevan.sns.internal.core.presentation.screen.base

import androidx.lifecycle.SavedStateHandle
import kotlin.reflect.KProperty

internal class SavedStateDelegate<T>(
    private val savedStateHandle: SavedStateHandle, private val key: String,
    private val defaultValue: T
) {

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return savedStateHandle[key] ?: defaultValue
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        savedStateHandle[key] = value
    }

}
