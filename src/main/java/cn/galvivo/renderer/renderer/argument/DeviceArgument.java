/*
 * Argument holding a Device object beside the inherited string form.
 */
package cn.galvivo.renderer.renderer.argument;

public class DeviceArgument extends Argument {
    public native void setValue(Device value);
    public native Device getValue();
}
