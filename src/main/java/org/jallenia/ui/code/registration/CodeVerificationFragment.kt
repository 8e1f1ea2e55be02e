/*
 * Runs the registration step where the user types the code sent to their email. The email comes
 * from the fragment arguments and is shown in the info text. Submit and resend both use that
 * email, pass the work to the activity-scoped view model and react through success and error
 * callbacks. A verified code navigates to sign-in, and any failure shows a toast. Each user action
 * and outcome is logged to Firebase Analytics.
 */
package org.jallenia.ui.code.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

import org.jallenia.R
import org.jallenia.data.response_and_request.enter_code.CodeVerificationRequest
import org.jallenia.databinding.FragmentCodeVerificationBinding

class CodeVerificationFragment : Fragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView, and is null outside that
     * window.
     */
    private var _binding: FragmentCodeVerificationBinding? = null
    /**
     * Throws NullPointerException if read while no view exists, so use it only from view
     * callbacks.
     */
    private val binding get() = _binding!!

    /**
     * activityViewModels scopes the view model to the host activity, so it outlives this
     * fragment's view and can be shared with other fragments of that activity.
     */
    private val codeVerificationViewModel: CodeVerificationViewModel by activityViewModels()

    /**
     * Assigned in onViewCreated before any listener is set, so the click handlers can read it.
     */
    lateinit var firebaseAnalytics: FirebaseAnalytics


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCodeVerificationBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        firebaseAnalytics = Firebase.analytics


        // Настройка toolbar
        view.findViewById<TextView>(R.id.toolbar_title)?.text = "Верификация кода"
        view.findViewById<ImageButton>(R.id.iv_arrow_back)?.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
            firebaseAnalytics.logEvent("registration_back_clicked", null)
        }

        // Получаем email из аргументов
        val email = arguments?.getString("email")
        // When the email argument is missing, the layout's default text stays and the submit and
        // resend handlers below do nothing.
        email?.let {
            binding.tvPhoneInfo.text = "Пожалуйста, проверьте почту: $email\nЕсли вы не нашли письмо в ящике — проверьте спам."
        }

        // Обработчик кнопки "Отправить"
        binding.btnSubmit.setOnClickListener {
            // Trimming makes whitespace-only input count as empty; for example "  " becomes "" and
            // hits the error branch.
            val code = binding.etVerificationCode.text.toString().trim()
            firebaseAnalytics.logEvent("registration_submit_clicked", null)

            if (code.isEmpty()) {
                binding.etVerificationCode.error = "Введите код"
                firebaseAnalytics.logEvent("registration_code_empty", null)
                return@setOnClickListener
            }

            // With no email, no request is built and the click ends silently after the submit
            // event is logged.
            if (email != null) {
                val request = CodeVerificationRequest(email, code)

                // The view model owns the network work and reports back only through these two
                // lambdas.
                codeVerificationViewModel.sendActivationCode(
                    request,
                    onSuccess = {
                        firebaseAnalytics.logEvent("registration_code_verified", null)

                        // Переход на экран входа
                        findNavController().navigate(R.id.action_codeVerificationFragment_to_signInFragment)
                        firebaseAnalytics.logEvent("registration_navigated_to_sign_in", null)
                    },
                    onError = { message ->
                        firebaseAnalytics.logEvent("registration_verification_failed", null)
                        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                    }
                )
            }
        }
        binding.tvResendCode.setOnClickListener {
            if (email != null) {
                firebaseAnalytics.logEvent("registration_resend_code_clicked", null)

                codeVerificationViewModel.resendCode(
                    email,
                    onSuccess = {
                        Toast.makeText(
                            requireContext(),
                            "Код повторно отправлен",
                            Toast.LENGTH_SHORT
                        ).show()
                        firebaseAnalytics.logEvent("registration_code_resent", null)
                    },
                    onError = { errorMessage ->
                        Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_SHORT).show()
                        firebaseAnalytics.logEvent("registration_resend_code_failed", null)
                    }
                )
            }
        }

    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so the destroyed view hierarchy is not retained while the fragment
        // instance itself lives on.
        _binding = null
    }
}
