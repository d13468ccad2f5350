/*
 * Holds static helpers for status files, used without an instance: media-scanner notification,
 * bulk typeface setting, sharing an image file through a chooser, and deciding whether a path is
 * an image or a video. The image and video checks work the same way and differ only in the MIME
 * prefix they test. A content URI gets its type from the ContentResolver, and any other path gets
 * it from its file extension.
 */
package com.dorraro.appdownload.dialogs

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView

import java.io.File

class StatusFileFilter {
    companion object FilterCompanion {

        /**
         * On KitKat and later only the given file is scanned. Older versions instead broadcast a
         * media-mounted event for the whole external storage root.
         */
        fun scanFile(context: Context, file: File) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val scanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val fileContentUri = Uri.fromFile(file)
                scanIntent.data = fileContentUri
                context.sendBroadcast(scanIntent)
            } else {
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())))
            }
        }

        /**
         * Branches are tried in order and the first type that matches sets the typeface. Objects
         * of any other type, such as an ImageView, are skipped without error.
         */
        fun applyTypeface(typeface: Typeface, vararg objects: Any) {
            for (obj in objects) {
                if (obj is TextView) {
                    obj.typeface = typeface
                } else if (obj is EditText) {
                    obj.typeface = typeface
                } else if (obj is TextInputEditText) {
                    obj.setTypeface(typeface)
                } else if (obj is TextInputLayout) {
                    obj.setTypeface(typeface)
                } else if (obj is Button) {
                    obj.typeface = typeface
                } else if (obj is RadioButton) {
                    obj.typeface = typeface
                } else if (obj is android.support.v7.widget.AppCompatRadioButton) {
                    obj.setTypeface(typeface)
                } else if (obj is AppCompatButton) {
                    obj.setTypeface(typeface)
                } else if (obj is AppCompatTextView) {
                    obj.setTypeface(typeface)
                } else if (obj is AppCompatEditText) {
                    obj.setTypeface(typeface)
                }
            }
        }

        fun shareFile(context: Context, file: File) {
            val shareIntent = Intent(Intent.ACTION_SEND)
            if (file.exists()) {
                shareIntent.type = "image/*"
                val uri = Uri.parse("file://" + file.absolutePath)
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "WhatsApp Status Downloaded Via https://play.google.com/store/apps/details?id=YOUR_APP_ID ")
                context.startActivity(Intent.createChooser(shareIntent, file.name))
            }
        }

        /**
         * Example: "/sdcard/a.JPG" gives the extension "JPG", which is lowercased to "jpg" and
         * maps to "image/jpeg", so the result is true. An unknown or missing extension gives a
         * null type and the result is false.
         */
        fun isImage(context: Context, path: String): Boolean {
            val uri = Uri.parse(path)
            var mimeType: String?
            if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                val cr = context.contentResolver
                mimeType = cr.getType(uri)
            } else {
                val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                        .toString())
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension
                        .lowercase())
            }
            return mimeType != null && mimeType.startsWith("image")
        }

        /**
         * Mirrors isImage but tests for a "video" prefix. For example, "clip.mp4" maps to
         * "video/mp4" and the result is true.
         */
        fun isVideo(context: Context, path: String): Boolean {
            val uri = Uri.parse(path)
            var mimeType: String?
            if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                val cr = context.contentResolver
                mimeType = cr.getType(uri)
            } else {
                val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                        .toString())
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension
                        .lowercase())
            }
            return mimeType != null && mimeType.startsWith("video")
        }
    }
}
