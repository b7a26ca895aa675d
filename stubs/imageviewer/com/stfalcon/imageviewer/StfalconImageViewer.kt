/*
 * Stand-in for the image viewer library com.stfalcon.imageviewer (served only by JitPack, which
 * can't be reached here): a small working replacement with just the members the app calls. It
 * shows the images full screen in a dialog, a tap moves to the next one, back or dismiss() closes.
 */
package com.stfalcon.imageviewer

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

class StfalconImageViewer<T> private constructor(private val builder: Builder<T>) {

    private val dialog = Dialog(builder.context!!, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    private val imageView = ImageView(builder.context)
    private val counter = TextView(builder.context)
    private var position = builder.startPosition

    init {
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        // A tap moves to the next image and wraps from the last to the first; the library instead
        // pages by swiping and offers pinch zoom, and neither exists here.
        imageView.setOnClickListener { showImage((position + 1) % builder.images.size) }
        counter.setTextColor(Color.WHITE)
        val root = FrameLayout(builder.context!!)
        root.setBackgroundColor(Color.BLACK)
        root.addView(imageView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        root.addView(counter, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        dialog.setContentView(root)
        dialog.setOnDismissListener { builder.dismissListener?.invoke() }
    }

    private fun showImage(index: Int) {
        val changed = index != position
        position = index
        builder.imageLoader(imageView, builder.images[index])
        counter.text = "${index + 1}/${builder.images.size}"
        if (changed) builder.imageChangeListener?.invoke(index)
    }

    fun dismiss() {
        dialog.dismiss()
    }

    class Builder<T>(val context: Context?, val images: List<T>, val imageLoader: (ImageView?, T?) -> Unit) {
        var startPosition = 0
        var imageChangeListener: ((Int) -> Unit)? = null
        var dismissListener: (() -> Unit)? = null

        fun withStartPosition(position: Int): Builder<T> = apply { startPosition = position }

        fun withImageChangeListener(listener: (Int) -> Unit): Builder<T> = apply { imageChangeListener = listener }

        fun withDismissListener(listener: () -> Unit): Builder<T> = apply { dismissListener = listener }

        fun show(): StfalconImageViewer<T> {
            val viewer = StfalconImageViewer(this)
            viewer.showImage(startPosition)
            viewer.dialog.show()
            return viewer
        }
    }
}
