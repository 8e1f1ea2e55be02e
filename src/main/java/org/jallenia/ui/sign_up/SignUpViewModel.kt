/*
 * Runs a sign-up request through AuthRepository inside the ViewModel's coroutine scope and
 * publishes the outcome as one nullable string: the literal "success" or an error message.
 */
package org.jallenia.ui.sign_up

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.jallenia.data.repository.AuthRepository
import org.jallenia.data.response_and_request.sign_up.SignUpRequest

class SignUpViewModel(private val repository: AuthRepository) : ViewModel() {

    /**
     * Stays null until the first register call completes, and each later call overwrites it. A
     * StateFlow skips an assignment equal to its current value, so two identical error messages in
     * a row emit once.
     */
    private val _signUpState = MutableStateFlow<String?>(null)
    val signUpState: StateFlow<String?> = _signUpState

    fun register(request: SignUpRequest) {
        viewModelScope.launch {
            val result = repository.register(request)
            _signUpState.value = result.fold(
                onSuccess = { "success" }, // Успешная регистрация
                onFailure = { it.message ?: "Неизвестная ошибка" } // Сообщение об ошибке
            )
        }
    }
}
