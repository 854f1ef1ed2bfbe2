// Stand-in for the AnyThink (TopOn) ad SDK's ATAdConst, which can't be had here: the currencies a
// bid price is given in.
package com.anythink.core.api;

public class ATAdConst {
    public enum CURRENCY {
        USD, RMB, RMB_CENT
    }
}
