/*
 * Shows a bottom sheet with a four-step slider for the reading text size, coloured from the saved
 * dark-theme flag. The slider position indexes two parallel lists, one of sizes and one of labels.
 * Moving the slider only updates the label and a preview. Apply derives the title and low sizes
 * from the chosen base size, writes them through PreferenceHelper, passes them to the callback and
 * then closes the sheet. Cancel closes the sheet without saving anything.
 */
package org.jallenia.utils

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetDialog

import org.jallenia.R
import org.jallenia.utils.pref.PreferenceHelper

/**
 * onSizeApplied receives the base, title and low sizes, in that order, after they have been
 * written to preferences.
 */
class TextSizeBottomSheetUtils(
    private val context: Context,
    private val preferenceHelper: PreferenceHelper,
    private val onSizeApplied: (Float, Float, Float) -> Unit
) {

    fun show() {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.bottom_sheet_text_size, null)

        val dialog = BottomSheetDialog(context)
        dialog.setContentView(view)

        val seekBar = view.findViewById<SeekBar>(R.id.textSizeSeekBar)
        val textSizeLabel = view.findViewById<TextView>(R.id.textSizeLabel)
        val previewText = view.findViewById<TextView>(R.id.textSizeTitle)
        val cancelButton = view.findViewById<Button>(R.id.btnCancel)
        val applyButton = view.findViewById<Button>(R.id.btnApply)
        val rootLayout = view.findViewById<LinearLayout>(R.id.bottomSheetLayout)

        // Slider progress indexes both textSizes and labels, so the two lists must stay the same
        // length.
        val textSizes = listOf(10f, 16f, 22f, 30f)
        val labels = listOf("Маленький", "По-умолчанию", "Огромный", "Гигантский")

        val savedTextSize = preferenceHelper.textSize
        // Any saved size that is not exactly one of the four steps falls back to index 1. That is
        // the 16f step, which is also the textSize default.
        val currentIndex = textSizes.indexOf(savedTextSize).takeIf { it != -1 } ?: 1
        val isDarkMode = ThemeUtils.isDarkModeEnabled(context)

        // Кнопки
        cancelButton.setTextColor(ContextCompat.getColor(context, R.color.white))
        applyButton.setTextColor(ContextCompat.getColor(context, R.color.white))

        // Текст и заголовки
        textSizeLabel.setTextColor(
            ContextCompat.getColor(
                context,
                if (isDarkMode) R.color.white else R.color.black
            )
        )
        previewText.setTextColor(
            ContextCompat.getColor(
                context,
                if (isDarkMode) R.color.white else R.color.black
            )
        )

        // Цвет фона
        rootLayout.setBackgroundColor(
            ContextCompat.getColor(
                context,
                if (isDarkMode) R.color.black_toolbar else R.color.white
            )
        )


        // Слайдер
        seekBar.progressTintList = ColorStateList.valueOf(
            ContextCompat.getColor(context, R.color.colorPrimary)
        )
        seekBar.thumbTintList = ColorStateList.valueOf(
            ContextCompat.getColor(context, R.color.colorPrimary)
        )
        // With four sizes the slider runs from 0 to 3, so progress is always a valid index into
        // both lists.
        seekBar.max = textSizes.lastIndex
        seekBar.progress = currentIndex
        textSizeLabel.text = labels[currentIndex]
        // The preview is drawn larger than the base size, so the 16f step shows at 22 sp here.
        previewText.textSize = textSizes[currentIndex] + 6

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                textSizeLabel.text = labels[progress]
                previewText.textSize = textSizes[progress] + 4
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        cancelButton.setOnClickListener { dialog.dismiss() }

        applyButton.setOnClickListener {
            // The slider is read when Apply is clicked. For example, progress 2 gives a base of
            // 22f, a title of 28f and a low size of 20f.
            val selectedSize = textSizes[seekBar.progress]
            val titleSize = selectedSize + 6
            val lowSize = selectedSize - 2

            preferenceHelper.setTextSize(selectedSize)
            preferenceHelper.setTitleTextSize(titleSize)
            preferenceHelper.setTextSizeLabel(labels[seekBar.progress])
            preferenceHelper.setLowTextSize(lowSize)

            // The apply() writes update SharedPreferences in memory at once, so any
            // PreferenceHelper read inside the callback already sees the new sizes.
            onSizeApplied(selectedSize, titleSize, lowSize)
            dialog.dismiss()
        }


        dialog.show()
    }
}
