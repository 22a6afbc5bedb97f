/*
 * Runs the launch-time update check by calling doCheckUpdate with false.
 */
package com.dortefen.app.ui

internal suspend fun AppVM.checkUpdateOnStart() = doCheckUpdate(false)
