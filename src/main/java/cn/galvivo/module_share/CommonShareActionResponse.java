/*
 * Share action reply: a message that defaults to empty, and a result holding a picture URL.
 */
package cn.galvivo.module_share;

public class CommonShareActionResponse {

    public String msg = "";
    public Result result;

    public static class Result {
        public String picture_url;
    }

}
