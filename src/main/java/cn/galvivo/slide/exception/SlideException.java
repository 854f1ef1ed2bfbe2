/*
 * Checked base exception for slide processing; each constructor only forwards to Exception, and
 * the subclasses add typed details and localized messages.
 */
package cn.galvivo.slide.exception;

public class SlideException extends Exception {

    private static final long serialVersionUID = 4546008100542139873L;

    public SlideException() {
        super();
    }

    public SlideException(String s) {
        super(s);
    }

    public SlideException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public SlideException(Throwable throwable) {
        super(throwable);
    }
}
