package com.dortefen.app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's preferences DataStore (Prefs). */
val Context.store: DataStore<Preferences> by preferencesDataStore(name = "prefs")
