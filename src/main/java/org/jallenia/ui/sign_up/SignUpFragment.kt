/*
 * Registration screen. The submit button checks the email, password and confirmation locally, logs
 * each outcome to Firebase Analytics, and passes a SignUpRequest to SignUpViewModel. The fragment
 * builds the view model and its AuthRepository itself in onCreateView, so a new instance is made
 * each time the view is recreated. Results arrive on signUpState, which is collected for the
 * view's lifetime. The string "success" navigates to code verification with the typed email, and
 * any other non-null string becomes a toast.
 */
package org.jallenia.ui.sign_up

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.jallenia.R
import org.jallenia.data.remote.retrofit.RetrofitInstance
import org.jallenia.data.repository.AuthRepository
import org.jallenia.data.response_and_request.sign_up.SignUpRequest
import org.jallenia.databinding.FragmentSignUpBinding
import org.jallenia.utils.pref.PreferenceHelper

class SignUpFragment : Fragment() {
private var _binding: FragmentSignUpBinding? = null
    /**
     * Throws if used outside the view lifecycle, because _binding is null before onCreateView and
     * after onDestroyView.
     */
    private val binding get() = _binding!!

    private lateinit var viewModel: SignUpViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSignUpBinding.inflate(inflater, container, false)

        val prefHelper = PreferenceHelper(requireContext())
        val authRepository = AuthRepository(prefHelper, RetrofitInstance.api)
        viewModel = SignUpViewModel(authRepository)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // firebaseAnalytics is lateinit and assigned only here, so the handlers and collector
        // below depend on running after this line.
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())

        // Toolbar настройка
        view.findViewById<TextView?>(R.id.toolbar_title)?.text = "Регистрация на АКИpress"
        // The toolbar views are looked up as nullable, so a layout without them simply skips this
        // setup.
        view.findViewById<ImageButton?>(R.id.iv_arrow_back)?.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
            // Логируем нажатие на кнопку "Назад"
            firebaseAnalytics.logEvent("sign_up_back_pressed", null)
        }

        binding.submitSignUp.setOnClickListener {
            // Inputs are trimmed, so a field holding only spaces counts as empty, and passwords
            // lose leading and trailing spaces before they are compared and sent.
            val email = binding.signUpEmail.text.toString().trim()
            val password = binding.signUpPassword.text.toString().trim()
            val confirm = binding.signUpConfirm.text.toString().trim()

            // Валидация входных данных
            if (email.isEmpty()) {
                binding.signUpEmail.error = "Введите email"
                firebaseAnalytics.logEvent("sign_up_error_empty_email", null)
                return@setOnClickListener
            }

            if (password.isEmpty()) {
                binding.signUpPassword.error = "Введите пароль"
                firebaseAnalytics.logEvent("sign_up_error_empty_password", null)
                return@setOnClickListener
            }

            if (confirm.isEmpty()) {
                binding.signUpConfirm.error = "Подтвердите пароль"
                firebaseAnalytics.logEvent("sign_up_error_empty_confirm", null)
                return@setOnClickListener
            }

            if (password != confirm) {
                binding.signUpConfirm.error = "Пароли не совпадают"
                firebaseAnalytics.logEvent("sign_up_error_mismatch_passwords", null)
                return@setOnClickListener
            }

            val request = SignUpRequest(email, password)

            // Логируем попытку регистрации
            val bundle = Bundle().apply {
                putString("email", email)
            }
            firebaseAnalytics.logEvent("sign_up_attempt", bundle)

            viewModel.register(request)
        }

        // Подписка на ответ от сервера
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.signUpState.collectLatest { response ->
                response?.let {
                    Log.d("SignUpFragment", "Ответ: $it")

                    if (it == "success") {
                        // Логируем успешную регистрацию
                        firebaseAnalytics.logEvent("sign_up_success_go_to_verification", null)

                        val bundle = Bundle().apply {
                            // The email is read again from the field rather than from the request,
                            // so an edit made after submitting changes what is passed on.
                            putString("email", binding.signUpEmail.text.toString().trim())
                        }
                        findNavController().navigate(
                            R.id.action_signUpFragment_to_codeVereficationFragment,
                            bundle
                        )
                    } else {
                        // Логируем ошибку регистрации
                        val logparams = Bundle().apply {
                            putString("error_message", it)
                        }
                        firebaseAnalytics.logEvent("sign_up_failure", logparams)

                        // The branches are checked from top to bottom and the first match wins.
                        // For example, "400 email already used" matches the 400/email branch and
                        // never reaches the "already" message.
                        val message = when {
                            it.contains("timeout", true) -> "Сервер недоступен. Повторите позже."
                            it.contains("failed to connect", true) -> "Проблема с соединением. Проверьте интернет."
                            it.contains("400") || it.contains("email", true) -> "Введите корректный email или пароль."
                            it.contains("already", true) -> "Пользователь с таким email уже существует."
                            else -> "Ошибка регистрации: $it"
                        }
                        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the view binding so the fragment does not hold the destroyed view hierarchy.
        _binding = null
    }

    private lateinit var firebaseAnalytics: FirebaseAnalytics

}
