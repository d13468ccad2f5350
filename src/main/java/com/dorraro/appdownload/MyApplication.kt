package com.dorraro.appdownload

import android.app.Application
import android.graphics.Typeface

/**
 * The manifest's Application. Its companion holds the app's one Typeface: Java reads it as
 * MyApplication.typefaceProvider.getTypeface(), Kotlin as MyApplication.getTypeface().
 */
class MyApplication : Application() {
    companion object typefaceProvider {
        fun getTypeface(): Typeface = Typeface.SERIF
    }
}
