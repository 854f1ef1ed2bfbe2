/*
 * Pairs a Texture2dProgram with a full-rectangle Drawable2d made once per holder; release clears
 * the program reference, so program is null afterwards.
 */
package cn.galvivo.modules.live_trtc.gles;

public class ProgramHolder {
    public Texture2dProgram program;
    public final Drawable2d fullRectangle = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);

    public ProgramHolder(Texture2dProgram program) {
        this.program = program;
    }

    // Drops the program; it is only released when requested
    public void release(boolean concurrent) {
        // The null check makes a second release call do nothing.
        if (program != null) {
            if (concurrent)
                program.release();
            program = null;
        }
    }

}
