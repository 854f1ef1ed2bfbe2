/*
 * Pairs an integer status with a content text; toString prints both, with content in single
 * quotes, and a null content shows as null.
 */
package cn.galvivo.modules.live_trtc.bean;

//主播PK，预设条件
public class PKPreconditionBean {
    public int status;
    public String content;

    @Override
    public String toString() {
        return "PKPreconditionBean{" +
                "status=" + status +
                ", content='" + content + '\'' +
                '}';
    }
}
