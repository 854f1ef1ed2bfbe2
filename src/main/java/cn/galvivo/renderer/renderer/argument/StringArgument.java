/*
 * Argument with a typed String value next to setStringValue and getValueString.
 */
package cn.galvivo.renderer.renderer.argument;

public class StringArgument extends Argument {
    public native void setValue(String value);
    public native String getValue();
}
