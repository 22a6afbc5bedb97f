package com.dortefen.app.data

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** Holds the list of API base URLs and the index of the one in use. */
object ServerManager {

    @Volatile var bases = emptyList<String>()
    @Volatile var current = 0

    fun set(list: List<String>) {
        val cleaned = list.map { it.trim() }
            .filter { it.isNotEmpty() }
            .map { if (it.endsWith("/")) it else "$it/" }
            .filter { it.toHttpUrlOrNull() != null }
            .distinct()
        // An empty or all-invalid list leaves the previous bases and index unchanged.
        if (cleaned.isNotEmpty()) {
            bases = cleaned
            current = 0
        }
    }

    private fun activeUrl(): HttpUrl? {
        // Falls back to the built-in URL when the index is out of range or no bases are set.
        val base = bases.getOrNull(current)
            ?: "https://cinema.example/api/".split(",").firstOrNull()?.trim()
        return base?.toHttpUrlOrNull()
    }

    /** Host of the active server, or a dash when none can be parsed. */
    fun activeHost(): String = activeUrl()?.host ?: "—"

    /** Scheme, host and non-default port of the active server. */
    fun origin(): String {
        val u = activeUrl() ?: return "https://cinema.example".trimEnd('/')
        val defPort = if (u.scheme == "https") 443 else 80
        // Example: https on 8443 gives ":8443"; https on 443 adds no port.
        val port = if (u.port == defPort) "" else ":${u.port}"
        return "${u.scheme}://${u.host}$port"
    }

    /** All configured API hosts. */
    fun knownHosts(): Set<String> {
        val all = if (bases.isNotEmpty()) bases
                  else "https://cinema.example/api/".split(",").map { it.trim() }
        return all.mapNotNull { it.toHttpUrlOrNull()?.host }.toSet()
    }
}
