/*
 * Persists a single token string in a Preferences DataStore and exposes it as a Flow. save and
 * clear edit the same key, and tokenFlow emits again after each edit.
 */
package com.obsalor.office.data.auth

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The top-level delegate keeps one DataStore per process for this file, because two instances on
 * the same file fail.
 */
internal val Context.tokenDataStore: DataStore<Preferences> by preferencesDataStore(name = "office_auth")

class TokenStore(private val context: Context) {
    private val TOKEN_KEY = stringPreferencesKey("bearer_token")

    // The flow emits null until a token is saved, and again after clear.
    val tokenFlow: Flow<String?> = context.tokenDataStore.data.map { it[TOKEN_KEY] }

    suspend fun save(token: String) {
        context.tokenDataStore.edit { it[TOKEN_KEY] = token }
    }

    suspend fun clear() {
        context.tokenDataStore.edit { it.remove(TOKEN_KEY) }
    }
}
