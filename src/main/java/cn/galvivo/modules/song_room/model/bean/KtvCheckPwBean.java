/*
 * Password check response: the common state and message plus a data block with a wait index and a
 * session token.
 */
package cn.galvivo.modules.song_room.model.bean;

public class KtvCheckPwBean extends KtvCommonResponse{
    public Data data;

    public static class  Data{
        public int wait_index;//不为0，表示排麦
        public String token;// 主播和副播的会话id
    }
}
