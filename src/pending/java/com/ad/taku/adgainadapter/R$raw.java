/*
 * Holds one raw resource id as a compile-time int constant.
 */
package com.ad.taku.adgainadapter;

public final class R$raw {

    public static final int milavex_keep = 0x7f110000;

    private R$raw() {
    }
}
