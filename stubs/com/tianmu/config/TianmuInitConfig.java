// Stand-in for the Tianmu ad SDK's init settings (com.tianmu, not in the registries): holds what the
// app sets.
package com.tianmu.config;

public class TianmuInitConfig {
    public final String appId;
    public final boolean agreePrivacyStrategy;
    public final TianmuCustomController customController;

    private TianmuInitConfig(Builder builder) {
        appId = builder.appId;
        agreePrivacyStrategy = builder.agreePrivacyStrategy;
        customController = builder.customController;
    }

    public static class Builder {
        private String appId;
        private boolean agreePrivacyStrategy;
        private TianmuCustomController customController;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder agreePrivacyStrategy(boolean agree) {
            this.agreePrivacyStrategy = agree;
            return this;
        }

        public Builder setTianmuCustomController(TianmuCustomController controller) {
            this.customController = controller;
            return this;
        }

        public TianmuInitConfig build() {
            return new TianmuInitConfig(this);
        }
    }
}
