/*
 * Upload status message holding a type code and a progress value; the record upload service reuses
 * one instance, changing and reposting it.
 */
package cn.galvivo.modules.short_video_record.model;

public class SVUploadEvent {
    public static final int START = 0;
    public static final int PROGRESS = 1;
    public static final int FAIL = 2;
    public static final int SUCCESS = 3;
    /**
     * Percent shown to the user, from 0 to 100; the service raises it in steps, reaching 97 and
     * then 100.
     */
    public int progress;
    public String thumbPath;
    public int type;    // 0 start 1 progress 2 fail 3 success
    public SVUploadEvent(int progress){
        this.progress=progress;
    }


}
