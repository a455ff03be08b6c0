/*
 * Joins the sink and tracker contracts into one implementable type.
 */
package app.analytics

interface CombinedTracker : AnalyticsSink, AnalyticsTracker
