/*
 * Shows a sign-in screen that checks the email and password fields, sends them with a stored
 * session id to SignInViewModel.login, and reacts to the view model's loginStatus LiveData. A
 * Success status whose nested flag is true saves the user id through PreferenceHelper and
 * navigates to the news screen. A rejected Success or an Error status shows a toast instead.
 * Firebase analytics events are logged for navigation, validation errors, attempts and outcomes.
 * The view binding exists only between onCreateView and onDestroyView.
 */
package org.jallenia.ui.sign_in

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.google.firebase.analytics.FirebaseAnalytics
import org.jallenia.R
import org.jallenia.databinding.FragmentSignInBinding
import org.jallenia.utils.pref.PreferenceHelper

class SignInFragment : Fragment() {
    private var _binding: FragmentSignInBinding? = null
    /**
     * Non-null accessor that throws if used before onCreateView or after onDestroyView, so it is
     * only read from view callbacks and listeners.
     */
    private val binding get() = _binding!!

    private val signInViewModel: SignInViewModel by viewModels()
    /**
     * Assigned at the top of onViewCreated, before the observer and click listeners that log
     * events are registered.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreateView(
        inflater: LayoutInflater, 
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSignInBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val preferenceHelper = PreferenceHelper(requireContext())
        // Firebase
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())

        // Observe login status
        signInViewModel.loginStatus.observe(viewLifecycleOwner) { status ->
            when (status) {
                // Cleared by statusShown once a result has been acted on: nothing to show.
                null, is SignInViewModel.LoginStatus.Loading -> {
                }

                is SignInViewModel.LoginStatus.Success -> {
                    // Called first in both result branches, so the status is marked as handled
                    // before any toast or navigation happens.
                    signInViewModel.statusShown()
                    val response = status.response
                    // Success only means a response arrived; this nested flag decides the outcome.
                    // For example, success=false takes the else branch and shows the server's
                    // message.
                    if (response.response.success) {
                        preferenceHelper.saveUserId(response.user.id)
                        Toast.makeText(requireContext(), "Вход успешен!", Toast.LENGTH_SHORT).show()
                        // Firebase
                        firebaseAnalytics.logEvent("login_success", null)
                        findNavController().navigate(R.id.action_signInFragment_to_lastNewsFragment)
                    } else {
                        Toast.makeText(requireContext(), response.response.message, Toast.LENGTH_SHORT).show()
                        //Firebase
                        firebaseAnalytics.logEvent("login_failure", Bundle().apply {
                            putString("error_message", response.response.message)
                        })
                    }
                }

                is SignInViewModel.LoginStatus.Error -> {
                    signInViewModel.statusShown()
                    Toast.makeText(requireContext(), status.message, Toast.LENGTH_SHORT).show()
                    // Firebase
                    firebaseAnalytics.logEvent("login_failure", Bundle().apply {
                        putString("error_message", status.message)
                    })
                }
            }
        }
        // Set title
        view.findViewById<TextView>(R.id.toolbar_title)?.text = "Авторизация"
        // Add back button click listener
        view.findViewById<ImageButton>(R.id.iv_arrow_back)?.setOnClickListener {
            // Goes through the dispatcher, so any registered back callbacks run just as they would
            // for a system back press.
            requireActivity().onBackPressedDispatcher.onBackPressed()
            // Firebase
            firebaseAnalytics.logEvent("sign_in_back_pressed", null)
        }

        binding.goToSignUnBtn.setOnClickListener {
            // Firebase
            firebaseAnalytics.logEvent("navigate_to_sign_up", null)
            findNavController().navigate(R.id.action_signInFragment_to_signUpFragment)
        }

        binding.forgetPasswordBtn.setOnClickListener {
            // Firebase
            firebaseAnalytics.logEvent("navigate_to_reset_password", null)
            findNavController().navigate(R.id.action_signInFragment_to_changePasswordFragment)
        }

        // The login request is sent only when both trimmed fields are non-empty.
        binding.loginBtn.setOnClickListener {
            val email = binding.email.text.toString().trim()
            val password = binding.password.text.toString().trim()
            // Both checks always run, so if both fields are empty, both show an error, two events
            // are logged and login is skipped.
            var hasError = false

            // Проверка на пустые поля
            if (email.isEmpty()) {
                binding.email.error = "Введите email или логин"
                hasError = true
                // Firebase
                firebaseAnalytics.logEvent("login_error_empty_email", null)
            }
            if (password.isEmpty()) {
                binding.password.error = "Введите пароль"
                hasError = true
                // Firebase
                firebaseAnalytics.logEvent("login_error_empty_password", null)
            }

            if (!hasError) {
                // Firebase
                firebaseAnalytics.logEvent("login_attempt", Bundle().apply {
                    putString("email", email)
                })
                // The session id is read from preferences on each click rather than once when the
                // view is created.
                val sessionId = preferenceHelper.getSessionId()
                signInViewModel.login(email, password, sessionId)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding reference when the view is destroyed while the fragment itself may
        // live on; any later binding access throws.
        _binding = null
    }
}
