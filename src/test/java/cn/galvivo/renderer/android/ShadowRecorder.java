// Stands in for the renderer's native recorder (libvideo_renderer, not in the sources). Its
// init(renderContext) binds it to the context and answers the recorder itself (ShadowAndroidRecorder,
// ShadowFFMpegRecorder); start() encodes the context's frames into the file its argument set names. Here
// nothing is drawn: start() writes a small valid MP4 there (an ftyp box and a moov box whose mvhd holds no
// frames) and reports the recording done (status 0), or failed (1) where the file can't be written;
// cancel() reports it cancelled (2).
package cn.galvivo.renderer.android;

import cn.galvivo.renderer.renderer.argument.ShadowArgumentSet;
import cn.galvivo.renderer.renderer.core.RenderContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

@Implements(Recorder.class)
public class ShadowRecorder {
    @RealObject
    private Recorder realObject;
    protected RenderContext context;

    @Implementation
    protected void start() {
        int status;
        String output = context == null || context.getArgumentSet() == null ? null
                : ((ShadowArgumentSet) Shadow.extract(context.getArgumentSet())).output();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(output))) {
            out.writeInt(24);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeBytes("isommp41");
            out.writeInt(8 + 108);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.write(new byte[12]);          // version 0, no flags; created, modified
            out.writeInt(1000);               // time scale: milliseconds
            out.writeInt(0);                  // no frames
            out.writeInt(0x00010000);         // rate 1.0
            out.writeShort(0x0100);           // volume 1.0
            out.write(new byte[10]);
            for (int v : new int[]{0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) out.writeInt(v);
            out.write(new byte[24]);
            out.writeInt(1);                  // next track id
            status = 0;
        } catch (IOException | NullPointerException e) {
            status = 1;
        }
        finish(status);
    }

    @Implementation
    protected void cancel() {
        finish(2);
    }

    private void finish(int status) {
        ReflectionHelpers.callInstanceMethod(Recorder.class, realObject, "onFinished",
                ReflectionHelpers.ClassParameter.from(int.class, status));
    }
}
