/*
 * Exception for a failed encode step that carries an int error type. getSlideMessage maps that
 * type to a localized message: -1 means audio, -2 video and -3 MP4, and any other value falls back
 * to the generic encode failure text.
 */
package cn.galvivo.slide.exception;

import cn.galvivo.application.MyApplication;
import cn.galvivo.R;

public class SlideEncodeException extends SlideException {

    private static final long serialVersionUID = 7025889869502109423L;

    public static int errorTypeUnknown = 0;
    public static int errorTypeAudio = -1;
    public static int errorTypeVideo = -2;
    public static int errorTypeMp4 = -3;

    /**
     * The no-argument constructor and the String and Throwable constructors never assign this
     * field, so they leave it at 0 and produce the generic message.
     */
    private int errorType = errorTypeUnknown;

    public SlideEncodeException() {
        super();
    }

    public SlideEncodeException(int errorType) {
        super();
        this.errorType = errorType;
    }

    public SlideEncodeException(int errorType, Throwable throwable) {
        super(throwable);
        this.errorType = errorType;
    }

    public SlideEncodeException(String s) {
        super(s);
    }

    public SlideEncodeException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public SlideEncodeException(Throwable throwable) {
        super(throwable);
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    /**
     * Starts from the generic encode_fail string and replaces it only when the type equals one of
     * the three codes, so 0 or a value such as 5 returns the generic text. The codes are read from
     * the static fields at call time.
     */
    public String getSlideMessage() {
        String msg = MyApplication.getStringById(R.string.encode_fail);
        if (errorType == errorTypeAudio) {
            msg = MyApplication.getStringById(R.string.audio_encode_fail);
        } else if (errorType == errorTypeVideo) {
            msg = MyApplication.getStringById(R.string.video_encode_fail);
        } else if (errorType == errorTypeMp4) {
            msg = MyApplication.getStringById(R.string.mp4_encode_fail);
        }
        return msg;
    }
}
