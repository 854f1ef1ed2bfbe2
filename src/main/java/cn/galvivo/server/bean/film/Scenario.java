package cn.galvivo.server.bean.film;

import java.io.Serializable;

import cn.galvivo.server.bean.film.parent.Conf;

/**
 * One scenario of a film: its config (cover, text, photo frame, normal video...), the filter and
 * transition laid over it, what the user put in and its length. Type 5 is a video imported
 * whole from the album.
 */
public class Scenario implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private Integer type;
    private Conf conf;
    private Normal filter;
    private GpuFilter gpuFilter;
    private Transition transition;
    private UserInput userInput;
    private boolean completeImport;
    private Boolean hasVoice;
    private float duration;

    public String getId() {
        return id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Conf getConf() {
        return conf;
    }

    public void setConf(Conf conf) {
        this.conf = conf;
    }

    public Normal getFilter() {
        return filter;
    }

    public void setFilter(Normal filter) {
        this.filter = filter;
    }

    public GpuFilter getGpuFilter() {
        return gpuFilter;
    }

    public Transition getTransition() {
        return transition;
    }

    public void setTransition(Transition transition) {
        this.transition = transition;
    }

    public UserInput getUserInput() {
        return userInput;
    }

    public void setUserInput(UserInput userInput) {
        this.userInput = userInput;
    }

    public boolean getCompleteImport() {
        return completeImport;
    }

    public Boolean getHasVoice() {
        return hasVoice;
    }

    public void setHasVoice(Boolean hasVoice) {
        this.hasVoice = hasVoice;
    }

    public float getDuration() {
        return duration;
    }
}
