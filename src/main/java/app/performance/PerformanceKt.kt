/*
 * Exposes the performance-monitoring singleton as an extension property on Firebase.
 */
package app.performance

import r9.Firebase
import u9.FirebasePerformance

val Firebase.performance: FirebasePerformance
    get() = FirebasePerformance.getInstance()
