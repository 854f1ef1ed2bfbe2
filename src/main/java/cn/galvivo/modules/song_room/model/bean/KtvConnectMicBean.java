/*
 * Response to a mic connection request, adding a data block whose wait index reports queuing.
 */
package cn.galvivo.modules.song_room.model.bean;

public class KtvConnectMicBean extends KtvCommonResponse{
    public Data data;

    public static class Data{
        public int wait_index; // 不为0，表示排麦
    }
}
