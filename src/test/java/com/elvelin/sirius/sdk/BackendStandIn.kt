/*
 * Writes each config into a temp folder, launches Backend.java with this JDK's own java binary,
 * and waits until its port accepts connections. It then loads the key the backend made and
 * installs it as the default TLS trust for SSLContext and HttpsURLConnection. From then on, HTTPS
 * calls through those defaults in this JVM trust that key's certificate. close stops the process
 * and deletes the folder along with the key and telemetry file.
 */
package com.elvelin.sirius.sdk

import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.security.KeyStore
import java.util.concurrent.TimeUnit.SECONDS
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/**
 * stubs/backend/Backend.java as a subprocess on a free localhost port, serving [configs]
 * (file name without ".json" → body); this JVM trusts its self-signed key from then on.
 */
internal class BackendStandIn(configs: Map<String, String>) : AutoCloseable {
    private val dir = Files.createTempDirectory("backend").toFile()
    val port = freePort()
    val url = "https://localhost:$port"
    private val process: Process

    init {
        val configDir = File(dir, "config").apply { mkdirs() }
        configs.forEach { (name, json) -> File(configDir, "$name.json").writeText(json) }
        val java = File(System.getProperty("java.home"), "bin/java").path
        process = ProcessBuilder(java, File("stubs/backend/Backend.java").absolutePath, "$port", "$configDir", "$dir")
            .redirectErrorStream(true).redirectOutput(File(dir, "backend.log")).start()
        val deadline = System.nanoTime() + SECONDS.toNanos(60)
        // Polls every 100 ms, and a dead process or 60 s without a connection fails with the
        // backend's log as the message.
        while (runCatching { Socket("localhost", port).close() }.isFailure) {
            check(process.isAlive && System.nanoTime() < deadline) { File(dir, "backend.log").readText() }
            Thread.sleep(100)
        }
        val keys = KeyStore.getInstance("PKCS12")
        // backend.p12 already exists here, because the backend writes its key before it starts
        // listening.
        File(dir, "backend.p12").inputStream().use { keys.load(it, "changeit".toCharArray()) }
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keys) }
        val context = SSLContext.getInstance("TLS").apply { init(null, trust.trustManagers, null) }
        SSLContext.setDefault(context)
        HttpsURLConnection.setDefaultSSLSocketFactory(context.socketFactory)
    }

    /** The telemetry bodies posted so far, one per event. */
    fun telemetry(): List<String> = File(dir, "telemetry.jsonl").takeIf { it.exists() }?.readLines().orEmpty()

    override fun close() {
        process.destroy()
        process.waitFor(10, SECONDS)
        dir.deleteRecursively()
    }

    companion object {
        fun freePort() = ServerSocket(0).use { it.localPort }

        /** An HTTPS URL on which nothing listens. */
        fun deadUrl() = "https://localhost:${freePort()}"
    }
}
