/*
 * Checked exception for an input file that could not be found, recording its path and an int file
 * type. getSlideMessage turns the type into a localized message for a template, a photo or audio,
 * and falls back to the generic file-not-exist text otherwise.
 */
package cn.galvivo.slide.exception;

import cn.galvivo.application.MyApplication;
import cn.galvivo.R;

public class SlideFileNotFoundException extends SlideException{

    private static final long serialVersionUID = 8383186678426245362L;

    public static int fileTypeUnknown = 0;
    public static int fileTypeTemplate = -1;
    public static int fileTypePhoto = -2;
    public static int fileTypeAudio = -3;

    private String filePath;
    private int fileType;

    public SlideFileNotFoundException(String filePath, int fileType, String s) {
        super(s);
        this.filePath = filePath;
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFileType() {
        return fileType;
    }

    /**
     * Type 0 or any value outside -1 to -3 keeps the generic message. The detail string passed to
     * the constructor plays no part in this message.
     */
    public String getSlideMessage() {
        String msg = MyApplication.getStringById(R.string.file_not_exist);
        if (fileType == fileTypePhoto) {
            msg = MyApplication.getStringById(R.string.photo_is_not_exist);
        } else if (fileType == fileTypeTemplate) {
            msg = MyApplication.getStringById(R.string.template_not_exist);
        } else if (fileType == fileTypeAudio) {
            msg = MyApplication.getStringById(R.string.music_not_exist);
        }
        return msg;
    }
}
