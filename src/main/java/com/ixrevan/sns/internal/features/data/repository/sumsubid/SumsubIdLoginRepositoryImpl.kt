/*
 * Holds the sign-in state in a single MutableStateFlow. Each update method copies the current
 * value and replaces only its own pair of fields, so email changes and login changes leave each
 * other intact. clear resets every field.
 */
package com.ixrevan.sns.internal.features.data.repository.sumsubid

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

internal class SumsubIdLoginRepositoryImpl() : SumsubIdLoginRepository {

    private val state = MutableStateFlow(SumsubIdLoginRepository.LoginData())

    override fun updateEmail(email: String?, hasDocs: Boolean) {
        // update may rerun this lambda when another thread changed the value in between, so the
        // lambda must stay free of side effects.
        state.update { state ->
            state.copy(email = email, hasDocs = hasDocs)
        }
    }

    override fun getLoginFlow(): StateFlow<SumsubIdLoginRepository.LoginData> = state

    override fun getLoginData(): SumsubIdLoginRepository.LoginData = state.value

    override fun updateLogin(isLoggedIn: Boolean, token: String?) {
        state.update { state ->
            state.copy(isLoggedIn = isLoggedIn, token = token)
        }
    }

    override fun clear() {
        state.update { SumsubIdLoginRepository.LoginData() }
    }
}
