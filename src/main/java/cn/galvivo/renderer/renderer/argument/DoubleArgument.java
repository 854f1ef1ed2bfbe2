/*
 * Argument whose double value sits beside the inherited string form.
 */
package cn.galvivo.renderer.renderer.argument;

public class DoubleArgument extends Argument {
    public native void setValue(double value);
    public native double getValue();
}
