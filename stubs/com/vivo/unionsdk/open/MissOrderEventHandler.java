// Stand-in for the vivo UnionSDK (sign-in and billing service, not served).
package com.vivo.unionsdk.open;

import java.util.List;

public interface MissOrderEventHandler {
    void registerOrderResultEventHandler(List<OrderResultInfo> orderResultInfos);
}
