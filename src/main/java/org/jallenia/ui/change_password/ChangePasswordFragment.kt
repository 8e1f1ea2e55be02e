/*
 * Lets the user submit an email and a new password, then moves to code entry once the request
 * succeeds. Clicks check the fields and call the view model. A collector tied to the view
 * lifecycle watches the state, then either shows the message and navigates with the email, or
 * shows the error. One message block carries success, failure and empty-field feedback.
 */
package org.jallenia.ui.change_password

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import kotlinx.coroutines.flow.collectLatest
import org.jallenia.R
import org.jallenia.data.remote.retrofit.RetrofitInstance
import org.jallenia.data.repository.AuthRepository
import org.jallenia.utils.pref.PreferenceHelper

class ChangePasswordFragment : Fragment() {
    private lateinit var viewModel: ChangePasswordViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_change_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val emailInput: EditText = view.findViewById(R.id.email)
        val passwordInput: EditText = view.findViewById(R.id.password)
        val changePasswordButton: Button = view.findViewById(R.id.login_btn)
        val messageBlock: TextView = view.findViewById(R.id.message_block)
        // Looked up as nullable and used with safe calls below, so a layout without the title or
        // the back button is skipped rather than failing.
        val toolbarTitle: TextView? = view.findViewById(R.id.toolbar_title)

        toolbarTitle?.text = "Сменить пароль"

        view.findViewById<ImageButton>(R.id.iv_arrow_back)?.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        val preferenceHelper = PreferenceHelper(requireContext())
        val repository = AuthRepository(preferenceHelper, RetrofitInstance.api)
        // Built here rather than through a provider, so each newly created view gets a fresh view
        // model whose state starts at null.
        viewModel = ChangePasswordViewModel(repository)

        // Collection runs only while the fragment is at least started, and the initial null state
        // is ignored by the let below.
        lifecycleScope.launchWhenStarted {
            viewModel.state.collectLatest { result ->
                result?.let {
                    if (it.isSuccess) {
                        messageBlock.text = it.getOrNull()
                        messageBlock.setBackgroundResource(R.color.colorAccentLight)
                        messageBlock.visibility = View.VISIBLE

                        // The email is read from the field at the moment of success, so text
                        // edited after the click is what gets passed on.
                        val args = Bundle().apply {
                            putString("email", emailInput.text.toString().trim())
                        }

                        findNavController().navigate(
                            R.id.action_changePasswordFragment_to_changePasswordCodeFragment,
                            args
                        )
                    }
                    // A result is either a success or a failure, so only one of the two branches
                    // runs for each value.
                    it.exceptionOrNull()?.let { ex ->
                        messageBlock.text = ex.message
                        messageBlock.setBackgroundResource(R.color.colorAccentLight)
                        messageBlock.visibility = View.VISIBLE
                    }
                }
            }
        }

        changePasswordButton.setOnClickListener {
            val email = emailInput.text.toString().trim()
            val newPassword = passwordInput.text.toString().trim()

            // Both values were trimmed, so input of only spaces counts as empty and is rejected
            // without sending a request.
            if (email.isNotEmpty() && newPassword.isNotEmpty()) {
                // The request is only started here. The collector above moves on to code entry
                // when it succeeds, and shows the failure otherwise.
                viewModel.changePassword(email, newPassword)
            } else {
                messageBlock.text = "Поля не должны быть пустыми"
                messageBlock.setBackgroundResource(R.color.colorAccentLight)
                messageBlock.visibility = View.VISIBLE
            }
        }
    }
}
