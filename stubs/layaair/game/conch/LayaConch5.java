// Stand-in for the LayaAir runtime (not served). It runs no game and renders nothing: its view is an
// empty AbsoluteLayout, its setters keep what they are given, and onCreate marks the runtime ready so
// that the shell's calls to the game (ConchJNI, ExportJavaFunction) are written to the log.
package layaair.game.conch;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.widget.AbsoluteLayout;
import layaair.game.browser.ConchJNI;
import layaair.game.browser.ExportJavaFunction;

public class LayaConch5 implements ILayaGameEgine {
    private final AbsoluteLayout absLayout;
    private final LayaEditBox editBox;
    private String gameUrl;
    private String appCacheDir;
    private ILayaEventListener listener;

    public LayaConch5(Context context) {
        absLayout = new AbsoluteLayout(context);
        editBox = new LayaEditBox(context);
    }

    public AbsoluteLayout getAbsLayout() { return absLayout; }

    public LayaEditBox getEditBox() { return editBox; }

    public String getGameUrl() { return gameUrl; }

    public String getSoPath() { return ""; }

    public String getJarFile() { return ""; }

    public String getAppCacheDir() { return appCacheDir; }

    public ILayaEventListener getLayaEventListener() { return listener; }

    public void setIsPlugin(boolean isPlugin) {}

    public void setGameUrl(String url) { gameUrl = url; }

    public void setAlertTitle(String title) {}

    public void setStringOnBackPressed(String msg) {}

    public void setDownloadThreadNum(int num) {}

    public void setAppCacheDir(String dir) { appCacheDir = dir; }

    public void setAssetInfo(AssetManager assets) {}

    public void setLayaEventListener(ILayaEventListener l) { listener = l; }

    public void setInterceptKey(boolean intercept) {}

    public void setLocalizable(boolean localizable) {}

    public void onCreate() {
        ExportJavaFunction.GetInstance().m_pEngine = this;
        ConchJNI.g_bInitialized = true;
        Log.i("LayaConch5", "runtime ready, game " + gameUrl);
    }

    public void onPause() {}

    public void onResume() {}

    public void onDestroy() {}
}
