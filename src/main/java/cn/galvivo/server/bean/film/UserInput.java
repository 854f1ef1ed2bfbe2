/*
 * Holds one scenario's user input as fields with getters and a few setters; nothing is validated
 * or copied, so the lists, the vertex array and the nested objects are shared with whoever set or
 * reads them. Values take Java defaults when unset: null for objects and boxed numbers, 0 for
 * degree, playSpeed and audioVolume.
 */
package cn.galvivo.server.bean.film;

import java.io.Serializable;
import java.util.List;

import cn.galvivo.bean.Photo;

/**
 * What the user put into a scenario: photos and the texts over them (with how long each shows,
 * seconds), text colour and size, the head page's title/subtitle/author/star, a text page's
 * content, backgrounds, a video's cut, rotation, crop corners, play speed and sound volume.
 */
public class UserInput implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Public and without accessors, so callers read and write degree and userNewVideoText
     * directly.
     */
    public int degree;
    public UserNewVideoText userNewVideoText;
    private List<Photo> photos;
    private List<String> textContents;
    private List<Float> textShowTimes;
    private String textColor;
    private Integer textSize;
    private List<UserText> userTexts;
    private Cut cut;
    private String headTitle;
    private String headSubTitle;
    private String headAuthor;
    private String headStar;
    private String scenarioTextContent;
    private SelfBackground selfBackground;
    private SelfBackground textBackground;
    /**
     * Primitive floats, so an input that never set them reads 0, not null.
     */
    private float playSpeed;
    private float audioVolume;
    /**
     * Crop corner coordinates; getVertex returns this array itself, so writing into it changes
     * this input.
     */
    private float[] vertex;

    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        // Keeps the caller's list itself; later changes to that list show up here.
        this.photos = photos;
    }

    public List<String> getTextContents() {
        return textContents;
    }

    public void setTextContents(List<String> textContents) {
        this.textContents = textContents;
    }

    public List<Float> getTextShowTimes() {
        return textShowTimes;
    }

    public String getTextColor() {
        return textColor;
    }

    /**
     * Null when the value was not given; unboxing it to int then throws NullPointerException.
     */
    public Integer getTextSize() {
        return textSize;
    }

    public List<UserText> getUserTexts() {
        return userTexts;
    }

    public Cut getCut() {
        return cut;
    }

    public String getHeadTitle() {
        return headTitle;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }

    public String getHeadSubTitle() {
        return headSubTitle;
    }

    public String getHeadAuthor() {
        return headAuthor;
    }

    public String getHeadStar() {
        return headStar;
    }

    public String getScenarioTextContent() {
        return scenarioTextContent;
    }

    public SelfBackground getSelfBackground() {
        return selfBackground;
    }

    public SelfBackground getTextBackground() {
        return textBackground;
    }

    public float getPlaySpeed() {
        return playSpeed;
    }

    public void setPlaySpeed(float playSpeed) {
        this.playSpeed = playSpeed;
    }

    public float getAudioVolume() {
        return audioVolume;
    }

    public float[] getVertex() {
        return vertex;
    }
}
