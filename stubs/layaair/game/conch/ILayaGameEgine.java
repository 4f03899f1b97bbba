// Stand-in for the LayaAir runtime (not served): the engine interface that the shell configures.
package layaair.game.conch;

import android.content.res.AssetManager;
import android.widget.AbsoluteLayout;

public interface ILayaGameEgine {
    AbsoluteLayout getAbsLayout();

    void setIsPlugin(boolean isPlugin);

    void setGameUrl(String url);

    void setAlertTitle(String title);

    void setStringOnBackPressed(String msg);

    void setDownloadThreadNum(int num);

    void setAppCacheDir(String dir);

    void setAssetInfo(AssetManager assets);

    void setLayaEventListener(ILayaEventListener listener);

    void setInterceptKey(boolean intercept);

    void setLocalizable(boolean localizable);

    void onCreate();

    void onPause();

    void onResume();

    void onDestroy();
}
