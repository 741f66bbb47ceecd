/*
 * Asserts nothing: a wait for catalog.json that times out after the default 15 seconds is caught
 * and reported, so the screenshot and printed texts come out either way, and the finally block
 * stops the server even if start-up throws.
 */
package com.lorvabex.app

import com.lorvabex.standin.StandInServer
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start, with Robolectric as the Android host: MainActivity as Android starts it, the stand-in
 * server answering the product's host names. Lets the first refresh settle, saves target/hub.png and
 * prints what the screen shows. Run: mvn -q test -Dtest=HubStart
 */
@RunWith(RobolectricTestRunner::class)
class HubStart {
    @Test
    fun start() {
        val server = StandInServer.start()
        try {
            val hub = startHub()
            runCatching { hub.waitFor("the first catalog refresh") { File(hub.activity.filesDir, "catalog.json").exists() } }
                .onFailure { println("The catalog refresh did not finish: the packaged catalog stays.") }
            hub.screen.screenshot(File("target/hub.png"))
            println(hub.screen.texts().joinToString("\n"))
        } finally {
            server.stop()
        }
    }
}
