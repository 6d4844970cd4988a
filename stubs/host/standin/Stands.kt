/*
 * Starts the stand-ins the app talks to (see README): the server stand-in, and points the app's
 * settings at them. Used by the start runner and the tests.
 */
package standin

import standin.server.StubServer

object Stands {
    fun start(): StubServer {
        val server = StubServer.start()
        server.reset()
        return server
    }
}
