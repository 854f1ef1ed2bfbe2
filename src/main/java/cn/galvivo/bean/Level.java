/*
 * Holds a user's level, score and colour as boxed fields set one by one, so any field never set
 * stays null rather than 0.
 */
package cn.galvivo.bean;

/**
 * A user's level as ServerHandler.parseLevel reads it.
 */
public class Level implements java.io.Serializable {
    private Integer level;
    private Integer score;
    private String color;

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
