/*
 * Immutable record of a user's id, name and email.
 */
package com.dortefen.app.data

data class User(val id: String, val name: String, val email: String)
