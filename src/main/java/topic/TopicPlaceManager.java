package topic;

/**
 * The topic and the place (where the user came from) that the split-body picker
 * (NewPhotoAndVideoSelectActivity3) was opened for, kept until the video crop screen
 * (VideoCropActivity3) hands them to the split-body project.
 */
public final class TopicPlaceManager {

    public static final TopicPlaceManager INSTANCE = new TopicPlaceManager();

    private String topicId;
    private String place;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }
}
