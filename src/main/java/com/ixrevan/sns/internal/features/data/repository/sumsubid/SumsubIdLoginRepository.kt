/*
 * Contract for sign-in state that callers can either observe as a StateFlow or read once as a
 * snapshot.
 */
package com.ixrevan.sns.internal.features.data.repository.sumsubid

import kotlinx.coroutines.flow.StateFlow

internal interface SumsubIdLoginRepository {

    /**
     * Every field has a default, so LoginData() is the blank state with no email, no token and
     * both flags false.
     */
    data class LoginData(
        val email: String? = null,
        val isLoggedIn: Boolean = false,
        val hasDocs: Boolean = false,
        val token: String? = null
    )

    fun getLoginFlow(): StateFlow<LoginData>
    fun getLoginData(): LoginData

    fun updateLogin(isLoggedIn: Boolean, token: String?)

    fun updateEmail(email: String?, hasDocs: Boolean)

    fun clear()
}
