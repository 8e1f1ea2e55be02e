/*
 * Runs the password change in the view model's scope and exposes its outcome as a state flow,
 * which is null until the first request finishes.
 */
package org.jallenia.ui.change_password

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.jallenia.data.repository.AuthRepository
import org.jallenia.data.response_and_request.change_password.ChangeRequest

class ChangePasswordViewModel(private val repository: AuthRepository) : ViewModel() {

    private val _state = MutableStateFlow<Result<String>?>(null)
    val state: StateFlow<Result<String>?> = _state

    fun changePassword(email: String, newPassword: String) {
        viewModelScope.launch {
            val changeRequest = ChangeRequest(email, newPassword)
            val result = repository.changePassword(changeRequest)

            // A StateFlow skips a value equal to the current one, so an identical second success
            // is not delivered to collectors again.
            _state.value = result
        }
    }
}
