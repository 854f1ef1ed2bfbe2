/*
 * Native-backed argument value with a string form; typed subclasses add setValue and getValue.
 */
package cn.galvivo.renderer.renderer.argument;

import cn.galvivo.renderer.library.foundation.NativeObject;

public class Argument extends NativeObject {
    public native void setStringValue(String value);
    public native String getValueString();
}
