package cn.galvivo.bean.eventbus;

/**
 * The lyric video camera's preview screen tells the record page what the user chose: "done",
 * "re_make" or "quit".
 */
public class VideoCameraPreviewEvent {
    private final String msg;

    public VideoCameraPreviewEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
