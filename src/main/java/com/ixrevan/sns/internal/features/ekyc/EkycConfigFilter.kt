/*
 * Narrows an eKYC config map to the configs whose docSetType matches the given type.
 */
package com.ixrevan.sns.internal.features.ekyc

import com.ixrevan.sns.internal.features.data.model.common.DataSourceConfig

internal class EkycConfigFilter {

    fun filterByDocSetType(
        ekycConfig: Map<String, List<DataSourceConfig>>?,
        idDocSetType: String
    ): Map<String, List<DataSourceConfig>>? = ekycConfig?.mapNotNull { (key, configs) ->
        val filtered = configs.filter { it.docSetType == idDocSetType }
        // Keys left without a match are dropped. For example, {a:[X,Y]} where only Y matches gives
        // {a:[Y]}, and a null map gives null.
        if (filtered.isNotEmpty()) key to filtered else null
    }?.toMap()
}
