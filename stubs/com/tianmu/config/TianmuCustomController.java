// Stand-in for the Tianmu ad SDK's privacy controller (com.tianmu, not in the registries): the
// identifiers the app hands the SDK instead of letting it read them.
package com.tianmu.config;

public abstract class TianmuCustomController {
    public String getDevOaid() {
        return null;
    }
}
