// Stand-in for the AnyThink (TopOn) ad SDK's ATAdInfo, which can't be had here: the info of a
// shown ad; toString is its JSON.
package com.anythink.core.api;

public class ATAdInfo {
    @Override
    public String toString() {
        return "{}";
    }
}
