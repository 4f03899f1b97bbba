// Stand-in for the vivo UnionSDK (sign-in and billing service, not served).
// The payment order, as the Builder is given it.
package com.vivo.unionsdk.open;

import java.util.HashMap;
import java.util.Map;

public class VivoPayInfo {
    public final Map<String, String> fields = new HashMap<>();

    public static class Builder {
        private final VivoPayInfo info = new VivoPayInfo();

        private Builder put(String key, String value) {
            info.fields.put(key, value);
            return this;
        }

        public Builder setAppId(String v) { return put("appId", v); }

        public Builder setCpOrderNo(String v) { return put("cpOrderNumber", v); }

        public Builder setExtInfo(String v) { return put("extInfo", v); }

        public Builder setNotifyUrl(String v) { return put("notifyUrl", v); }

        public Builder setOrderAmount(String v) { return put("orderAmount", v); }

        public Builder setProductDesc(String v) { return put("productDesc", v); }

        public Builder setProductName(String v) { return put("productName", v); }

        public Builder setVivoSignature(String v) { return put("vivoSignature", v); }

        public Builder setExtUid(String v) { return put("extUid", v); }

        public VivoPayInfo build() { return info; }
    }
}
