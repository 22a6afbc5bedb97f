package com.dortefen.app.ui

import com.dortefen.app.data.SiteAuth

/** Синхронизировать закладки — только если вошли. */
internal suspend fun AppVM.syncBookmarksIfLoggedIn() { if (SiteAuth.isLoggedIn()) syncBookmarks(false) }
