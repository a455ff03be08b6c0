/*
 * Lets common.Callback name the same type as app.core.Callback.
 */
package common

typealias Callback = app.core.Callback
