/*
 * Shows a grid of status files and lets each item be saved, shared or opened full screen.
 * setDataList replaces the list and refreshes the whole view. Each holder binds a thumbnail, shows
 * a play badge for videos and hides the save button for files already under a "/statusSaver" path.
 * A save click copies the file into the statusSaver folder, runs a media scan, shows a toast and
 * then calls the AdShowListener. That listener must be set first.
 */
package com.dorraro.appdownload.home

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.dorraro.appdownload.MyApplication
import com.dorraro.appdownload.R
import com.dorraro.appdownload.dialogs.StatusFileFilter
import com.dorraro.appdownload.image.ImageViewActivity
import com.dorraro.appdownload.video.VideoActivity

import org.apache.commons.io.FileUtils

import java.io.File

class StatusAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val dataList: ArrayList<File> = ArrayList()
    /**
     * Read only in the save branch of onClick. It must be set through setOnClickDownloadListener
     * before any save click, or the lateinit access throws.
     */
    private lateinit var onClickDownloadListener: AdShowListener

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val statusViewHolder = holder as StatusViewHolder
        val data = dataList[position]
        statusViewHolder.bindItem(data)
    }

    fun setOnClickDownloadListener(onClickDownloadListener: AdShowListener) {
        this.onClickDownloadListener = onClickDownloadListener
    }

    /**
     * Clears before copying. Passing the list returned by getDataList would therefore leave the
     * adapter empty.
     */
    fun setDataList(result: ArrayList<File>) {
        clearDataList()
        dataList.addAll(result)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_status_item, parent, false)
        return StatusViewHolder(view, context)
    }

    /**
     * Returns the live backing list, not a copy. onClick indexes into it by adapter position.
     */
    fun getDataList(): ArrayList<File> = dataList

    private fun clearDataList() {
        dataList.clear()
    }

    /**
     * Declared inner so click handling can reach the adapter's list and listener. One holder
     * listens on three views and onClick dispatches on the view id.
     */
    inner class StatusViewHolder(itemView: View, private val context: Context) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            val typeface = MyApplication.getTypeface()
            val downloadTv: ImageView = itemView.findViewById(R.id.downloadTv)
            val shareTv: ImageView = itemView.findViewById(R.id.shareTv)
            StatusFileFilter.applyTypeface(typeface, downloadTv, shareTv)

            downloadTv.setOnClickListener(this)
            shareTv.setOnClickListener(this)
            itemView.findViewById<ImageView>(R.id.thumbnailIv).setOnClickListener(this)
        }

        private fun fadeIn(view: View) {
            val fadeIn = AlphaAnimation(0f, 1f)
            fadeIn.duration = 200
            view.startAnimation(fadeIn)
        }

        fun bindItem(file: File) {

            // Runs on every bind, including when a recycled view is rebound, with a 200 ms fade
            // from transparent to opaque.
            fadeIn(itemView)
            // Play-icon visibility is set in both branches because recycled views keep their
            // previous state. For videos, thumbnail(0.1F) first shows a preview at a tenth of the
            // size.
            if (StatusFileFilter.isVideo(context, file.path)) {
                itemView.findViewById<AppCompatImageView>(R.id.playIv).visibility = View.VISIBLE
                Glide.with(context).load(Uri.fromFile(file)).thumbnail(0.1F).into(itemView.findViewById<ImageView>(R.id.thumbnailIv))
            } else {
                itemView.findViewById<AppCompatImageView>(R.id.playIv).visibility = View.GONE
                Glide.with(context).load(file).into(itemView.findViewById<ImageView>(R.id.thumbnailIv))
            }

            val absolutePath = file.absolutePath
            // Any path containing "/statusSaver" counts as already saved. For example,
            // "/storage/emulated/0/statusSaver/a.jpg" hides the save button.
            if (absolutePath.contains("/statusSaver")) {
                itemView.findViewById<ImageView>(R.id.downloadTv).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.downloadTv).visibility = View.VISIBLE
            }

        }

        override fun onClick(view: View) {
            // Position is NO_POSITION while the item is being removed or a layout is pending.
            // Returning early avoids indexing the list with -1.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            val file = getDataList()[adapterPosition]
            if (view.id == R.id.downloadTv) {

                // The copy keeps the source file name. commons-io creates missing parent folders
                // and overwrites an existing file of the same name. The scan comes after the copy
                // so the gallery picks up the new file.
                val folder: String = Environment.getExternalStorageDirectory().toString()
                val statusSaver = File(folder + "/statusSaver/" + file.name)
                FileUtils.copyFile(file, statusSaver)
                StatusFileFilter.scanFile(context, statusSaver)
                Toast.makeText(context, context.getString(R.string.status_saved_to_gallery), Toast.LENGTH_SHORT).show()
                onClickDownloadListener.showAd()

            }
            if (view.id == R.id.shareTv) {
                StatusFileFilter.shareFile(context, file)
            }

            // Video is checked first, so the else branch opens only non-video files in the image
            // viewer. The two screens read different extra keys, "path" and "image".
            if (view.id == R.id.thumbnailIv && StatusFileFilter.isVideo(context, file.path)) {
                val intent = Intent(context, VideoActivity::class.java)
                intent.putExtra("path", file.absolutePath)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    context.startActivity(intent)
                } else {
                    // Casting assumes the adapter was built with an Activity context; any other
                    // Context would throw here. The shared-element name "image" must match the
                    // transition name set in the target screen.
                    val activity = context as Activity
                    val options = ActivityOptions.makeSceneTransitionAnimation(activity,
                            itemView.findViewById<ImageView>(R.id.thumbnailIv), "image")
                    context.startActivity(intent, options.toBundle())
                }

            } else if (view.id == R.id.thumbnailIv) {
                val intent = Intent(context, ImageViewActivity::class.java)
                intent.putExtra("image", file.absolutePath)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    context.startActivity(intent)
                } else {
                    val activity = context as Activity
                    val options = ActivityOptions.makeSceneTransitionAnimation(activity
                            , itemView.findViewById<ImageView>(R.id.thumbnailIv), "image")
                    context.startActivity(intent, options.toBundle())
                }
            }
        }
    }
}
