/*
 * Lets the user confirm a password change by entering a five-character code sent for the email
 * passed in the fragment arguments. Submit checks the code's length, wraps the email and code in a
 * JSON body, and has the view model send it. On a successful HTTP response it navigates to
 * sign-in. Otherwise it shows a toast and logs the error body or exception. Each click and outcome
 * is also recorded as a Firebase Analytics event.
 */
package org.jallenia.ui.code.change_password

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.jallenia.R
import org.jallenia.data.response_and_request.enter_code.CodeVerificationRequest

class ChangePasswordCodeFragment : Fragment() {
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private val viewModel: ChangePasswordCodeViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_change_password_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned before the email check and before any listener is set, because both use it and
        // a lateinit field throws if read unassigned.
        firebaseAnalytics = Firebase.analytics

        val etVerificationCode: EditText = view.findViewById(R.id.etVerificationCode)
        val btnSubmit: Button = view.findViewById(R.id.btnSubmit)

        // With no email it returns before any listener is attached, so neither the submit button
        // nor the back arrow will respond on this screen.
        val email = arguments?.getString("email")
        if (email == null) {
            Toast.makeText(requireContext(), "Ошибка: email не передан", Toast.LENGTH_SHORT).show()
            firebaseAnalytics.logEvent("change_password_email_missing", null)
            return
        }

        view.findViewById<TextView>(R.id.toolbar_title)?.text = "Верификация кода"

        view.findViewById<ImageButton>(R.id.iv_arrow_back)?.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
            firebaseAnalytics.logEvent("change_password_back_clicked", null)
        }

        btnSubmit.setOnClickListener {
            // Trimming keeps surrounding spaces out of the length check, so " 12345 " is accepted
            // and sent as "12345".
            val code = etVerificationCode.text.toString().trim()
            firebaseAnalytics.logEvent("change_password_submit_clicked", null)

            // Only the length is checked here, so any five characters reach the server.
            if (code.length != 5) {
                Toast.makeText(requireContext(), "Введите 5-значный код", Toast.LENGTH_SHORT).show()
                firebaseAnalytics.logEvent("change_password_invalid_code_length", null)
                return@setOnClickListener
            }

            // The email is captured from the null-checked local, so it is smart-cast to non-null
            // inside the click lambda.
            val requestDto = CodeVerificationRequest(email, code)
            val json = Gson().toJson(requestDto)
            val body = json.toRequestBody("application/json".toMediaType())

            // The coroutine is cancelled when the fragment's lifecycle is destroyed, which is why
            // cancellation is rethrown below rather than reported.
            lifecycleScope.launch {
                try {
                    val response = viewModel.verifyCode(body)
                    if (response.isSuccessful) {
                        firebaseAnalytics.logEvent("change_password_code_verified", null)
                        Toast.makeText(requireContext(), "Код подтвержден!", Toast.LENGTH_SHORT).show()

                        // The response can arrive after the fragment is detached, and
                        // findNavController needs an attached fragment.
                        if (isAdded) {
                            val currentDestination = findNavController().currentDestination
                            // After a first tap has already navigated, a second response would
                            // find a different current destination, and navigating this action
                            // from there would throw, so it is skipped.
                            if (currentDestination?.id == R.id.changePasswordCodeFragment) {
                                findNavController().navigate(R.id.action_changePasswordCodeFragment_to_signInFragment)
                                firebaseAnalytics.logEvent("change_password_navigated_to_sign_in", null)
                            }
                        }
                    } else {
                        Toast.makeText(requireContext(), "Ошибка подтверждения", Toast.LENGTH_SHORT).show()
                        // errorBody().string() consumes the body, so it can be read only once
                        // here.
                        Log.e("ChangePasswordCode", "Ошибка: ${response.errorBody()?.string()}")
                        firebaseAnalytics.logEvent("change_password_verification_failed", null)
                    }
                } catch (e: Exception) {
                    // Cancelled with the fragment: nothing to show, and it may be detached already.
                    if (e is CancellationException) throw e
                    // Catches network and conversion failures thrown by the call, reporting their
                    // message in the toast.
                    Toast.makeText(requireContext(), "Ошибка сети: ${e.message}", Toast.LENGTH_SHORT).show()
                    Log.e("ChangePasswordCode", "Исключение: ${e.message}", e)
                    firebaseAnalytics.logEvent("change_password_network_error", null)
                }
            }
        }
    }
}
