package com.dorraro.appdownload.dialogs

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.dorraro.appdownload.R

class LoadingDialog(private val activity: Activity) {

    private val parent: ViewGroup
    private lateinit var progressView: View

    init {
        parent = activity.window.decorView.rootView as ViewGroup
    }

    /**
     * Each call inflates a new view and replaces the stored one, first removing the view of an
     * earlier show, so overlapping loads leave no overlay behind once hide is called.
     */
    fun show() {
        if (::progressView.isInitialized) hide()
        progressView = LayoutInflater.from(activity).inflate(R.layout.layout_my_progress, parent, false)
        Glide.with(activity).load(R.drawable.progress_image).into(progressView.findViewById<ImageView>(R.id.progressIv))
        parent.addView(progressView)
    }

    fun hide() {
        parent.removeView(progressView)
    }
}
