package com.obsalor.office.data.auth

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top level so one DataStore owns the file; a second instance throws.
 */
internal val Context.tokenDataStore: DataStore<Preferences> by preferencesDataStore(name = "office_auth")
