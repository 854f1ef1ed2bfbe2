// Stand-in for the carrier one-tap number-auth SDK (com.mobile.auth.gatewayauth), which cannot be
// had here: the look of the SDK's own sign-in page (logo, title bar, number, agreements, buttons).
// The stand-in shows no page, so the builder takes the settings and nothing reads them.
package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;

/**
 * Each setter drops its argument and returns the same builder, so calls still chain as with the
 * SDK's builder; create returns a config with no settings, while the SDK's config would carry
 * every value set.
 */
public class AuthUIConfig {

    public static class Builder {
        public Builder setLightColor(boolean on) {
            return this;
        }

        public Builder setLogoImgDrawable(Drawable d) {
            return this;
        }

        public Builder setLogoWidth(int dp) {
            return this;
        }

        public Builder setLogoHeight(int dp) {
            return this;
        }

        public Builder setLogoOffsetY(int dp) {
            return this;
        }

        public Builder setNavText(String text) {
            return this;
        }

        public Builder setNavColor(int color) {
            return this;
        }

        public Builder setNavTextColor(int color) {
            return this;
        }

        public Builder setSloganHidden(boolean hidden) {
            return this;
        }

        public Builder setNavReturnImgDrawable(Drawable d) {
            return this;
        }

        public Builder setNumberColor(int color) {
            return this;
        }

        public Builder setNumFieldOffsetY(int dp) {
            return this;
        }

        public Builder setNumberSizeDp(int dp) {
            return this;
        }

        public Builder setPrivacyOffsetY(int dp) {
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            return this;
        }

        public Builder setVendorPrivacyPrefix(String prefix) {
            return this;
        }

        public Builder setVendorPrivacySuffix(String suffix) {
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int linkColor) {
            return this;
        }

        public Builder setPrivacyTextSize(int sp) {
            return this;
        }

        public Builder setLogBtnText(String text) {
            return this;
        }

        public Builder setLogBtnTextColor(int color) {
            return this;
        }

        public Builder setLogBtnTextSizeDp(int dp) {
            return this;
        }

        public Builder setLogBtnHeight(int dp) {
            return this;
        }

        public Builder setLogBtnMarginLeftAndRight(int dp) {
            return this;
        }

        public Builder setLogBtnBackgroundDrawable(Drawable d) {
            return this;
        }

        public Builder setLogBtnOffsetY(int dp) {
            return this;
        }

        public Builder setSwitchAccText(String text) {
            return this;
        }

        public Builder setLogBtnToastHidden(boolean hidden) {
            return this;
        }

        public Builder setSwitchAccTextSizeDp(int dp) {
            return this;
        }

        public Builder setSwitchAccTextColor(int color) {
            return this;
        }

        public Builder setSwitchOffsetY(int dp) {
            return this;
        }

        public Builder setUncheckedImgDrawable(Drawable d) {
            return this;
        }

        public Builder setCheckedImgDrawable(Drawable d) {
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig();
        }
    }
}
