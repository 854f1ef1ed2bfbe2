/*
 * Argument whose boolean value sits beside the inherited string form.
 */
package cn.galvivo.renderer.renderer.argument;

public class BoolArgument extends Argument {
    public native void setValue(boolean value);
    public native boolean getValue();
}
