/*
 * Lets Kotlin code ask the Laya browser layer to exit the game.
 */
package com.callevik.ace.laya

import layaair.game.browser.ExportJavaFunction

object LayaUtils {
    fun exitGame() {
        ExportJavaFunction.exit()
    }
}
