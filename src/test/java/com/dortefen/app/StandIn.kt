package com.dortefen.app

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.dortefen.app.data.store
import java.io.File
import kotlinx.coroutines.runBlocking

/**
 * Starts stubs/StandIn.java as its own process (once per JVM) on a copy of stubs/data, reached
 * as api.example, updates.example and cinema.example through the hosts file and trust store
 * that the build passes to the test JVM.
 */
object StandIn {
    private val project = File(System.getProperty("project.dir", "."))
    private val dir = File(System.getProperty("standin.dir", "target/standin"))
    val data = File(dir, "data")
    private var process: Process? = null

    fun start() {
        if (process?.isAlive == true) return
        File(project, "stubs/data").copyRecursively(data, overwrite = true)
        val java = File(System.getProperty("java.home"), "bin/java").path
        val p = ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "-Dstandin.http=0", "stubs/StandIn.java", data.path, File(dir, "server.p12").path)
            .directory(project).redirectError(File(dir, "standin.log")).start()
        process = p
        val line = p.inputStream.bufferedReader().readLine()
        check(line == "stand-in ready") { "stand-in did not start: see ${File(dir, "standin.log")}" }
    }

    fun stop() { process?.run { destroy(); waitFor() }; process = null }

    init { Runtime.getRuntime().addShutdownHook(Thread { stop() }) }

    /** The app's stored state left by an earlier test of this JVM is cleared. */
    fun reset(ctx: Context) = runBlocking { ctx.store.edit { it.clear() } }
}
