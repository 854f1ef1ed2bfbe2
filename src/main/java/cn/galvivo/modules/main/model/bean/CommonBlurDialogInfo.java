package cn.galvivo.modules.main.model.bean;

/**
 * What the blurred share dialog shows (GET /v1/common_blur_dialog: a user's achievement of a kind,
 * such as a course sign-in): the achievement picture with its size, and the share channels in a grid
 * of num_columns. A channel names its icon (image_url, or resource_id for a local one), the number the
 * share request carries (channel_id) and what is shared (id, kind). No file holds this bean: written
 * from CommonBlurDialogActivity.
 */
public class CommonBlurDialogInfo {
    public AchieveInfo achieve_info;
    public ShareWay share_way;

    public static class AchieveInfo {
        public String image_url;
        public int width;
        public int height;
    }

    public static class ShareWay {
        public int num_columns;
        public Channel[] channels;

        public static class Channel {
            public int channel_id;
            public int resource_id;
            public String image_url;
            public String id;
            public String kind;
        }
    }
}
