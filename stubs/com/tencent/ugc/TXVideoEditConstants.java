// Stands in for the Tencent short-video SDK's editor constants (com.tencent.ugc.TXVideoEditConstants):
// only the generate result the app's editor listeners read.
package com.tencent.ugc;

public class TXVideoEditConstants {

    public static final class TXGenerateResult {
        public int retCode;
        public String descMsg;
    }
}
