package com.dortefen.app.data

/**
 * Envelope of every API answer: success with data (and meta for paged lists), or an error.
 */
data class ApiResponse<T>(
    val success: Boolean = false,
    val data: T? = null,
    val error: ApiError? = null,
    val meta: Meta? = null
)

data class ApiError(val message: String? = null)
