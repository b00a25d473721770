/*
 * Writes messages to android.util.Log under the single tag "GridKey", passing each one through
 * check() first. d and e print only when BuildConfig.DEBUG is true. v, i and w print in every
 * build.
 */
package com.veltania.connect3.helper

import com.veltania.connect3.BuildConfig

object Log {

    private val TAG = "GridKey"

    fun v(message: String) {

        android.util.Log.v(TAG, message.check())
    }

    fun d(message: String) {
        if (BuildConfig.DEBUG) {
            android.util.Log.d(TAG, message.check())
        }
    }

    fun i(message: String) {
        android.util.Log.i(TAG, message.check())
    }

    fun w(message: String) {
        android.util.Log.w(TAG, message.check())
    }

    fun e(message: String) {
        if (BuildConfig.DEBUG) {
            android.util.Log.e(TAG, message.check())
        }
    }

}
