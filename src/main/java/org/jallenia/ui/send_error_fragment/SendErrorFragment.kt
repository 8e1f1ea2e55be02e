/*
 * Builds an error-report screen where the user types a message and picks images or videos, then
 * hands both to the Gmail app as one multi-item send intent. The two content pickers and the
 * adapter's remove callback all change the shared attachments list, then notify the adapter and
 * recompute the list's visibility, so what is on screen follows that one list. The pickers are
 * registered at construction, but attachmentsAdapter is only assigned in onCreateView, so picker
 * results are expected only after the view exists. Sending is refused when both the trimmed text
 * and the attachment list are empty.
 */
package org.jallenia.ui.send_error_fragment

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import org.jallenia.R

class SendErrorFragment : Fragment() {

    /**
     * Holds the attached content URIs and is passed to the adapter on creation; every change to it
     * below is followed by notifyDataSetChanged.
     */
    private val attachments = mutableListOf<Uri>()
    private lateinit var attachmentsAdapter: AttachmentsAdapter

    /**
     * Registered as a property initializer because activity-result launchers must be registered
     * before the fragment reaches the started state; a null or empty selection leaves everything
     * unchanged.
     */
    private val photoPicker =
        registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
            if (!uris.isNullOrEmpty()) {
                // This is a list, not a set, so picking the same item again adds a second entry.
                attachments.addAll(uris)
                attachmentsAdapter.notifyDataSetChanged()
                updateAttachmentsVisibility()
            }
        }

    /**
     * Same handling as the photo picker; only the MIME filter passed at launch differs.
     */
    private val videoPicker =
        registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
            if (!uris.isNullOrEmpty()) {
                attachments.addAll(uris)
                attachmentsAdapter.notifyDataSetChanged()
                updateAttachmentsVisibility()
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_send_error, container, false)
        val toolbarTitle = root.findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle?.text = "Сообщить об ошибке"

        // Кнопка назад в тулбаре
        val ivBack = root.findViewById<ImageButton>(R.id.iv_arrow_back)
        ivBack?.apply {
            setOnClickListener {
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        }

        val recyclerView = root.findViewById<RecyclerView>(R.id.rvAttachments)
        // remove deletes the first equal URI, so a duplicated attachment loses one copy per tap.
        attachmentsAdapter = AttachmentsAdapter(attachments) { uri ->
            attachments.remove(uri)
            attachmentsAdapter.notifyDataSetChanged()
            updateAttachmentsVisibility()
        }

        recyclerView.apply {
            // Attachments scroll as a horizontal strip.
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = attachmentsAdapter
        }

        val attachPhoto = root.findViewById<MaterialButton>(R.id.btnAttachPhoto)
        val attachVideo = root.findViewById<MaterialButton>(R.id.btnAttachVideo)
        val sendError = root.findViewById<MaterialButton>(R.id.btnSendError)
        val errorMessage = root.findViewById<TextInputEditText>(R.id.etErrorMessage)

        attachPhoto.setOnClickListener { photoPicker.launch("image/*") }
        attachVideo.setOnClickListener { videoPicker.launch("video/*") }

        sendError.setOnClickListener {
            sendReport(errorMessage, it)
        }

        // A press anywhere outside the focused message field drops its focus and hides the
        // keyboard; raw coordinates are used because the global visible rect is also in screen
        // coordinates.
        root.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (errorMessage.isFocused) {
                    val outRect = Rect()
                    errorMessage.getGlobalVisibleRect(outRect)
                    if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                        errorMessage.clearFocus()
                        hideKeyboard()
                    }
                }
            }
            // Returning false leaves the touch unconsumed, so other handling still receives it.
            false
        }

        return root
    }

    private fun sendReport(errorMessage: TextInputEditText, view: View) {
        // Text made only of whitespace counts as empty after trim.
        val message = errorMessage.text?.toString()?.trim()
        if (message.isNullOrEmpty() && attachments.isEmpty()) {
            Toast.makeText(requireContext(), "Введите текст или прикрепите файлы", Toast.LENGTH_SHORT).show()
            return
        }

        sendViaGmail(message, view)
    }

    private fun sendViaGmail(message: String?, view: View) {
        val subject = "Сообщение об ошибке"

        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        // A wildcard type lets images and videos travel together in one intent.
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("reports@mail.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, message)
        if (attachments.isNotEmpty()) {
            // The extra takes an ArrayList, so the list is copied into one; the read-grant flag
            // lets the receiving app open the content URIs.
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(attachments))
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // Pinning the package skips the app chooser; if the app is missing, startActivity throws
        // and the toast below is shown instead.
        intent.setPackage("com.google.android.gm")

        try {
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "Gmail не установлен", Toast.LENGTH_SHORT).show()
        }
    }

    private fun updateAttachmentsVisibility() {
        // The list is looked up through the fragment's view, so nothing happens when the view is
        // gone.
        val rv = view?.findViewById<RecyclerView>(R.id.rvAttachments)
        rv?.visibility = if (attachments.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun hideKeyboard() {
        val inputMethodManager =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
    }
}
