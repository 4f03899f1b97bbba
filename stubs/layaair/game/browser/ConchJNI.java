// Stand-in for the LayaAir runtime (not served): JavaScript sent to the game is written to the log
// (tag ConchJNI) instead of being run.
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {
    public static boolean g_bInitialized = false;

    public static void RunJS(String js) {
        Log.i("ConchJNI", js);
    }

    public static void inputChange(int actionId) {
        Log.i("ConchJNI", "inputChange " + actionId);
    }
}
