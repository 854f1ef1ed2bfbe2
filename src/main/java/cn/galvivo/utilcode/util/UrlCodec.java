package cn.galvivo.utilcode.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * URL (form) encoding of text. No file holds this class; written with the member the built
 * callers use.
 */
public final class UrlCodec {

    /** Decodes %XX escapes (and '+' as a space) in the named charset. */
    public static String decode(String text, String charset) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, charset);
    }
}
