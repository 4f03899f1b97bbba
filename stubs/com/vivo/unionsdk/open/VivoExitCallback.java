// Stand-in for the vivo UnionSDK (sign-in and billing service, not served).
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
    void onExitConfirm();

    void onExitCancel();
}
