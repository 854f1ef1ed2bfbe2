/*
 * Argument whose int value sits beside the inherited string form.
 */
package cn.galvivo.renderer.renderer.argument;

public class IntArgument extends Argument {
    public native void setValue(int value);
    public native int getValue();
}
