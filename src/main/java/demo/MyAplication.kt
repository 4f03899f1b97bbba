/*
 * At process start, hands the application to the shared SDK manager and initializes Unicorn
 * customer service with the app's image loader and permission-event handler.
 */
package demo

import android.app.Application
import com.callevik.sdk.PicassoImageLoader
import com.callevik.sdk.RequestPermissionEvent
import com.qiyukf.unicorn.api.Unicorn

class MyAplication : Application() {
    override fun onCreate() {
        super.onCreate()
        SDKmanager.instance.setApplication(this)
        Unicorn.init(this, "YOUR_QIYU_APP_KEY", PicassoImageLoader(this), RequestPermissionEvent())
    }
}
