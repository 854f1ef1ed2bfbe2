/*
 * Holds int string-resource identifiers as named constants. The private constructor keeps the
 * class from being instantiated.
 */
package cn.galvivo.utils;

public final class R$string {
    public static final int cancel = 2131886412;
    public static final int net_work_mobile_connected = 2131887572;
    public static final int net_work_not_connected = 2131887573;
    public static final int no = 2131887612;
    public static final int ok = 2131887686;
    public static final int tip = 2131888527;
    public static final int yes = 2131888778;
    public static final int yes_or_no = 2131888779;

    private R$string() {
    }
}
