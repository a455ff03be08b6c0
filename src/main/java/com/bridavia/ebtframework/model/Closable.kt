/*
 * Declares no default behaviour; each implementing activity decides how closing and the confirming
 * dialog work.
 */
package com.bridavia.ebtframework.model

/**
 * Implemented by the framework's activities, so fragments can close the framework or ask first.
 */
interface Closable {
    fun closeFramework()
    fun showCloseBridaviaFrameworkDialog()
}
