// Stand-in for com.google.firebase.ktx.Firebase (firebase-common-ktx, not served by the registry here):
// the receiver of the Firebase Kotlin extensions the app reads (perf.ktx.performance).
package com.google.firebase.ktx

object Firebase
