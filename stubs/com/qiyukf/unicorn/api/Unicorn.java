// Stand-in for the customer-service SDK (not served).
// It keeps what the app configures it with and which service screen was asked for; it shows none.
package com.qiyukf.unicorn.api;

import android.content.Context;
import com.qiyukf.unicorn.api.event.UnicornEventBase;
import com.qiyukf.unicorn.api.event.entry.RequestPermissionEventEntry;

public final class Unicorn {
    public static String appKey;
    public static UnicornImageLoader imageLoader;
    public static UnicornEventBase<RequestPermissionEventEntry> requestPermissionEvent;
    public static String openedService;

    public static void init(Context context, String key, UnicornImageLoader loader,
                            UnicornEventBase<RequestPermissionEventEntry> permissionEvent) {
        appKey = key;
        imageLoader = loader;
        requestPermissionEvent = permissionEvent;
    }

    public static void openServiceActivity(Context context, String title) {
        openedService = title;
    }
}
