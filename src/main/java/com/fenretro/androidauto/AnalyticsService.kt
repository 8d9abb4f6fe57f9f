/*
 * Wraps one FirebaseAnalytics instance, obtained from the context at construction, and turns each
 * call into a named event whose Bundle carries the given strings under fixed keys.
 */
package com.fenretro.androidauto

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

// logs the views of the car's player to Firebase Analytics
class AnalyticsService(context: Context) {

    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

    fun trackAudioPublicationView(title: String, type: String) {
        val params = Bundle()
        params.putString("title", title)
        params.putString("type", type)
        firebaseAnalytics.logEvent("audio_publication_view", params)
    }

    fun trackAudioContentView(title: String, licenseName: String?) {
        val params = Bundle()
        params.putString("title", title)
        // A null license name is put into the bundle as null, not left out.
        params.putString("license_name", licenseName)
        firebaseAnalytics.logEvent("audio_content_view", params)
    }
}
