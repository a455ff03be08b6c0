package com.jalvalor.android.core.ui

/**
 * Base of the app's screens that host a single fragment (app.base.BaseActivity); the shared activity behaviour is
 * in [BaseActivity].
 */
abstract class CoreActivity : BaseActivity()
