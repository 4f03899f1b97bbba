package com.callevik.ace.control

import android.content.Intent
import android.view.KeyEvent

/**
 * The hooks through which MainActivity hands its lifecycle to a market's SDKs; each does nothing here.
 */
open class SDKmanager {
    open fun onAppActive() {}
    open fun initSDKS() {}
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    open fun onPause() {}
    open fun onResume() {}
    open fun onStart() {}
    open fun onStop() {}
    open fun onRestart() {}
    open fun onDestroy() {}
    /** Returns true when it handled the key. */
    open fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean = false
    open fun onNewIntent(intent: Intent) {}
}
