/*
 * Builds a full-screen, non-cancelable dialog with one text view pinned to the bottom center,
 * showing the tip lines followed by the load percent. setTips and setPercent each store their own
 * part and then rebuild the whole text.
 */
package demo

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/**
 * The full-screen splash shown while the game loads: a background with the tips and the percent.
 */
class SplashDialog(context: Context) : Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen) {
    private val root = FrameLayout(context)
    val textInfo = TextView(context)
    /**
     * This starts empty, so before setTips the text is just the percent.
     */
    private var tips = arrayOf<String>()
    private var percent = 0

    init {
        textInfo.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        root.addView(textInfo)
        setContentView(root)
        setCancelable(false)
    }

    fun dismissSplash() = dismiss()

    fun setFontColor(color: Int) = textInfo.setTextColor(color)

    fun setBackgroundColor(color: Int) = root.setBackgroundColor(color)

    fun setTips(tips: Array<String>) {
        this.tips = tips
        update()
    }

    fun setPercent(percent: Int) {
        this.percent = percent
        update()
    }

    fun showTextInfo(show: Boolean) {
        textInfo.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    private fun update() {
        // Tips "a" and "b" with percent 42 give "a\nb\n42%".
        textInfo.text = (tips + "$percent%").joinToString("\n")
    }
}
