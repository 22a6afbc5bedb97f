/*
 * Tests the network layer: ServerManager's list of bases and which one is current, the fallback
 * past a base that doesn't answer, the stale copy served when the server is gone, and fixUrl's
 * rewriting of links. ServerManager is global, so its bases and current index are captured when
 * the test instance is built and put back after each test.
 */
package com.dortefen.app

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dortefen.app.data.Net
import com.dortefen.app.data.ServerManager
import com.dortefen.app.data.fixUrl
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class NetTest {
    private val bases = ServerManager.bases
    private val current = ServerManager.current

    @Before fun setUp() { StandIn.start(); Net.init(ApplicationProvider.getApplicationContext()) }
    @After fun restore() { ServerManager.bases = bases; ServerManager.current = current }

    @Test fun deadServerIsSkippedAndTheLiveOneBecomesCurrent() = runBlocking {
        // The first base is expected to fail, so a successful call shows the second was used and
        // became current.
        ServerManager.set(listOf("http://127.0.0.1:9/api/", "https://api.example/api/"))
        assertTrue(Net.api.categories().data.orEmpty().isNotEmpty())
        assertEquals(1, ServerManager.current)
    }

    @Test fun listIsServedFromTheStaleCopyWhenTheServerIsGone() = runBlocking {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("""{"success":true,"data":[{"id":1,"title":"A"}]}"""))
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        ServerManager.set(listOf("http://127.0.0.1:${server.port}/api/"))
        // The same query map is used for both calls, so the second can be answered from the copy
        // stored by the first.
        val query = mapOf("stale" to "1")
        assertEquals(listOf("A"), Net.api.news(query).data?.map { it.title })
        server.shutdown()
        // Bypass forces the network, so the answer can only come from the stale-on-error path.
        Net::class.java.getDeclaredField("lastBypass").apply { isAccessible = true }.setLong(null, 0L)
        Net.bypass = true
        try {
            assertTrue(Net.bypass)
            assertEquals(listOf("A"), Net.api.news(query).data?.map { it.title })
        } finally { Net.bypass = false }
        // The server saw only the first request, so the second answer came from the stored copy.
        assertEquals(1, server.requestCount)
    }

    @Test fun fixUrlMovesKnownHostsToTheActiveOriginAndNormalisesLinks() {
        ServerManager.set(listOf("https://api.example/api/", "https://mirror.example/api/"))
        val o = "https://api.example"
        // A host in the bases list is moved to the current base's origin, keeping its path and
        // query.
        assertEquals("$o/uploads/p.jpg?x=1", fixUrl("https://mirror.example/uploads/p.jpg?x=1"))
        assertEquals("https://x.org/a.jpg", fixUrl("//x.org/a.jpg"))
        assertEquals("https://x.org/a.jpg", fixUrl("http://x.org/a.jpg"))
        assertEquals("https://x.org/a%20b.jpg", fixUrl("https://x.org/a b.jpg"))
        assertEquals("$o/a%20b.jpg", fixUrl("/a b.jpg"))
        // Only the first of the pipe-separated paths is used, trimmed and made absolute on the
        // current origin.
        assertEquals("$o/a.jpg", fixUrl(" a.jpg|b.jpg"))
        // An img tag yields its src; without a src, or for blank input, the result is null.
        assertEquals("$o/p.jpg", fixUrl("<img alt='' src='/p.jpg'>"))
        assertNull(fixUrl("<img alt=''>"))
        assertNull(fixUrl("  "))
    }
}
