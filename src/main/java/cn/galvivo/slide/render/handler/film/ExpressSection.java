/*
 * Mutable holder for one section of a rendered film. It links server config beans (front, back and
 * text), a scenario, in and out transitions and audio with caption strings, timing, an index and a
 * nested user-input object. The boxed Boolean getters turn an unset null into false and store it.
 * getAdjustedFrameCount takes a base frame count, from the setter or lazily from confBack, and
 * scales it by a ratio derived from speed, rounding down to a multiple of 16.
 */
package cn.galvivo.slide.render.handler.film;

import cn.galvivo.bean.Photo;
import cn.galvivo.server.bean.film.ConfBack;
import cn.galvivo.server.bean.film.ConfFront;
import cn.galvivo.server.bean.film.ConfText;
import cn.galvivo.server.bean.film.Cut;
import cn.galvivo.server.bean.film.ResourceAudio;
import cn.galvivo.server.bean.film.Scenario;
import cn.galvivo.server.bean.film.Transition;

import java.io.Serializable;
import java.util.List;

public class ExpressSection {
    private ConfFront confFront;
    private ConfBack confBack;
    private ConfText confText;
    /**
     * The boxed flags stay null until they are set or first read; the getters for hasTitle, muted
     * and fixedDuration write false back on a null read, while enabled has only a setter here.
     */
    private Boolean hasTitle;
    private int index;
    /**
     * Base frame count before speed scaling; zero or a negative value means it is taken from
     * confBack on the next getAdjustedFrameCount call.
     */
    private int frameCount;
    /**
     * A default of 1.0 maps to a ratio of exactly 1 in getAdjustedFrameCount, so an unchanged
     * section keeps its full frame count, apart from rounding to 16.
     */
    private float speed = 1.0f;
    private ExpressSectionUserInput userInput;
    private Scenario scenario;
    private PhotoInfo photoInfo;
    private Transition outTransition;
    private Transition inTransition;
    private String title;
    private String subtitle;
    private String caption;
    private String description;
    private String footer;
    private String narration;
    private float startTime;
    private float endTime;
    private Boolean enabled;
    private ResourceAudio audio;
    private Boolean muted;
    private Boolean fixedDuration;

    public ExpressSection() {
    }

    /**
     * Reading this getter changes state: a null field becomes false. The setter can still store
     * null again, and the next read turns it back into false.
     */
    public Boolean getFixedDuration() {
        if (fixedDuration == null) {
            fixedDuration = false;
        }
        return fixedDuration;
    }

    public void setFixedDuration(Boolean fixedDuration) {
        this.fixedDuration = fixedDuration;
    }

    public Boolean getMuted() {
        if (muted == null) {
            muted = false;
        }
        return muted;
    }

    public void setMuted(Boolean muted) {
        this.muted = muted;
    }

    public ResourceAudio getAudio() {
        return audio;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDescription() {
        return description;
    }

    public String getFooter() {
        return footer;
    }

    public Boolean getHasTitle() {
        if (hasTitle == null) {
            hasTitle = false;
        }
        return hasTitle;
    }

    /**
     * Takes a primitive boolean, so unlike the other flag setters it can never put null back.
     */
    public void setHasTitle(boolean hasTitle) {
        this.hasTitle = hasTitle;
    }

    public String getNarration() {
        return narration;
    }

    public void setNarration(String narration) {
        this.narration = narration;
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public ConfBack getConfBack() {
        return confBack;
    }

    public void setConfBack(ConfBack confBack) {
        this.confBack = confBack;
    }

    public ConfFront getConfFront() {
        return confFront;
    }

    public void setConfFront(ConfFront confFront) {
        this.confFront = confFront;
    }

    public ConfText getConfText() {
        return confText;
    }

    public void setConfText(ConfText confText) {
        this.confText = confText;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    // The speed-based ratio is computed and printed, and the frame count scaled by it is returned.
    public int getAdjustedFrameCount() {
        // Fills frameCount from confBack once and stores it, so later calls skip the lookup; with
        // no confBack and no count set, frameCount stays 0 and the result is 0.
        if (frameCount <= 0 && confBack != null) {
            frameCount = confBack.getFrameCount();
        }
        float ratio;
        // Piecewise-linear and continuous: below 0.3 the ratio is 0.1 + speed/3 (0.3 gives 0.2);
        // from 0.3 to 0.6 it is 0.2 + (speed - 0.3)/1.5 (0.6 gives 0.4); above that it is 0.4 +
        // 1.5(speed - 0.6), capped at 1 (1.0 gives 1.0). Speeds above 1 still give 1, so the count
        // is never enlarged.
        if (speed < 0.3) {
            ratio = 0.1f + speed / 3.0f;
        } else if (speed < 0.6) {
            ratio = 0.2f + (speed - 0.3f) / 1.5f;
        } else {
            ratio = Math.min(1.0f, 0.4f + (speed - 0.6f) * 1.5f);
        }
        System.out.printf("Set Play Speed:\n");
        System.out.println(ratio);
        // The cast truncates the scaled float, then the integer division rounds down to a multiple
        // of 16. For example, 100 frames at speed 1.0 give 100 and then 96, and 200 frames at
        // speed 0 give 20 and then 16. Any scaled count under 16 becomes 0.
        int count = (int) (ratio * (1.0f * frameCount)) / 16 * 16;
        return count;
    }

    public void setFrameCount(int count) {
        frameCount = count;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public ExpressSectionUserInput getUserInput() {
        return userInput;
    }

    public void setUserInput(ExpressSectionUserInput userInput) {
        this.userInput = userInput;
    }

    public Scenario getScenario() {
        return scenario;
    }

    public void setScenario(Scenario scenario) {
        this.scenario = scenario;
    }

    public PhotoInfo getPhotoInfo() {
        return photoInfo;
    }

    public Transition getInTransition() {
        return inTransition;
    }

    public void setInTransition(Transition inTransition) {
        this.inTransition = inTransition;
    }

    public Transition getOutTransition() {
        return outTransition;
    }

    public void setOutTransition(Transition outTransition) {
        this.outTransition = outTransition;
    }

    /**
     * Serializable per-section user input: a body text, head and credit strings, a Cut and a list
     * of text contents. Audio volume defaults to 0.8 and the text color to 0.
     */
    public static class ExpressSectionUserInput implements Serializable {
        private static final long serialVersionUID = 7880690402609074994L;
        private float audioVolume = 0.8f;
        private String sectionText;
        private String headAuthor;
        private String headTitle;
        private String headStaring;
        private String coStaring;
        private String coStaringEng;
        private Cut cut;
        /**
         * The setter stores the caller's list reference and the getter returns that same
         * reference, so changes made through either are shared with this object.
         */
        private List<String> sectionTextContents;
        private int textColor = 0;

        public Cut getCut() {
            return cut;
        }

        public void setCut(Cut cut) {
            this.cut = cut;
        }

        public List<String> getSectionTextContents() {
            return sectionTextContents;
        }

        public void setSectionTextContents(List<String> sectionTextContents) {
            this.sectionTextContents = sectionTextContents;
        }

        public String getHeadTitle() {
            return headTitle;
        }

        public void setHeadTitle(String headTitle) {
            this.headTitle = headTitle;
        }

        public String getHeadAuthor() {
            return headAuthor;
        }

        public void setHeadAuthor(String headAuthor) {
            this.headAuthor = headAuthor;
        }

        public String getSectionText() {
            return sectionText;
        }

        public void setSectionText(String sectionText) {
            this.sectionText = sectionText;
        }

        public float getAudioVolume() {
            return audioVolume;
        }

        public void setAudioVolume(float audioVolume) {
            this.audioVolume = audioVolume;
        }

        public String getCoStaring() {
            return coStaring;
        }

        public void setCoStaring(String coStaring) {
            this.coStaring = coStaring;
        }

        public String getCoStaringEng() {
            return coStaringEng;
        }

        public void setCoStaringEng(String coStaringEng) {
            this.coStaringEng = coStaringEng;
        }

        public String getHeadStaring() {
            return headStaring;
        }

        public void setHeadStaring(String headStaring) {
            this.headStaring = headStaring;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }
    }

    /**
     * Pairs a Photo with an int number and exposes them only through getters.
     */
    public static class PhotoInfo {
        private Photo photo;
        private int number;

        public Photo getPhoto() {
            return photo;
        }

        public int getNumber() {
            return number;
        }
    }

}
