/*
 * One decoded audio frame: its data as a list of ByteBuffers, its sample count, a sample format
 * code and a channel layout.
 */
package cn.galvivo.renderer.library.video;

import cn.galvivo.renderer.library.foundation.NativeObject;

import java.nio.ByteBuffer;
import java.util.List;

public class AudioFrame extends NativeObject {

    public native List<ByteBuffer> getData();

    public native int getSampleCount();

    public native int getSampleFormat();

    public native long getChannelLayout();

}
