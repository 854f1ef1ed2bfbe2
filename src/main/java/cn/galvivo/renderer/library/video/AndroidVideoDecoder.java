/*
 * A VideoDecoder whose init takes a file path plus a Context, unlike the path-only init of
 * FFMpegVideoDecoder.
 */
package cn.galvivo.renderer.library.video;

import cn.galvivo.renderer.library.ucontext.Context;

public class AndroidVideoDecoder extends VideoDecoder {

    public native AndroidVideoDecoder init(String filePath,
                                     Context shareContext);

}
