// Stand-in for the Firebase Performance Kotlin extension (firebase-perf-ktx, not served by the registry
// here): Firebase.performance, the one member the app reads.
package com.google.firebase.perf.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.FirebasePerformance

val Firebase.performance: FirebasePerformance
    get() = FirebasePerformance.getInstance()
