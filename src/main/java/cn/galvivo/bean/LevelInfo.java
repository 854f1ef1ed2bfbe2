package cn.galvivo.bean;

/**
 * The user's level: the level now, the next one and the score so far (ServerApi.getLevelInfo).
 */
public class LevelInfo {
    public int level;
    public int next_level;
    public int current_score;

    public int getLevel() {
        return level;
    }

    public int getNextLevel() {
        return next_level;
    }

    public int getCurrentScore() {
        return current_score;
    }
}
