package app.analytics

/** The events are declared in AnalyticsTracker; callers name them from the package too. */
typealias AnalyticsEvent = AnalyticsTracker.AnalyticsEvent
