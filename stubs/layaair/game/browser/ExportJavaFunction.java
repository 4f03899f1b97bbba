// Stand-in for the LayaAir runtime (not served): answers to the game's calls are written to the log
// (tag ExportJavaFunction); exit hands on to the listener that the shell registered.
package layaair.game.browser;

import android.text.InputType;
import android.util.Log;
import layaair.game.conch.LayaConch5;

public class ExportJavaFunction {
    private static final ExportJavaFunction instance = new ExportJavaFunction();
    public LayaConch5 m_pEngine;

    public static ExportJavaFunction GetInstance() {
        return instance;
    }

    public static void CallBackToJS(Class<?> cls, String name, String info) {
        Log.i("ExportJavaFunction", cls.getSimpleName() + "." + name + ": " + info);
    }

    public static void setEditBoxNumberOnly(boolean numberOnly) {
        instance.m_pEngine.getEditBox().m_pEditBox.setInputType(numberOnly ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
    }

    public static void exit() {
        instance.m_pEngine.getLayaEventListener().ExitGame();
    }
}
