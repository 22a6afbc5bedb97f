@file:JvmName("AppVMKt")

package com.dortefen.app.ui

import com.dortefen.app.data.UpdateInfo

/** Свежая версия = серверный флаг И versionCode больше 2. */
fun UpdateInfo.isNewer() = update && versionCode > 2
