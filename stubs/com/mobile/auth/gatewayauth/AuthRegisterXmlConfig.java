// Stand-in for the carrier one-tap number-auth SDK (com.mobile.auth.gatewayauth), which cannot be
// had here: a custom layout (and the delegate that wires its views) for the SDK's sign-in page.
// The stand-in shows no page, so nothing reads it.
package com.mobile.auth.gatewayauth;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

public class AuthRegisterXmlConfig {

    public static class Builder {
        public Builder setLayout(int layoutId, AbstractPnsViewDelegate delegate) {
            return this;
        }

        public AuthRegisterXmlConfig build() {
            return new AuthRegisterXmlConfig();
        }
    }
}
