// Stand-in for Baidu's ad SDK (com.baidu.mobads.sdk.api) BDAdConfig, which can't be had here: its
// builder keeps the extra parameters the app puts.
package com.baidu.mobads.sdk.api;

import java.util.HashMap;
import java.util.Map;

public class BDAdConfig {
    public static class Builder {
        private final Map<String, String> extras = new HashMap<>();

        public Builder putExtraParam(String key, String value) {
            extras.put(key, value);
            return this;
        }
    }
}
