package cn.galvivo.bean;

import java.util.List;
import java.util.Map;

/**
 * The user's level (ServerApi.getLevelInfo): the level now and the next one with the score each
 * starts at, the score so far, the tasks that earn score, the privileges, the score records and the
 * routes of the rules, the score list and the privileges. LevelFragment shows it and
 * GroupPreCreateActivity keeps it.
 */
public class LevelInfo {
    /** What a row of the level page is: a task to do, a privilege, or a score earned. */
    public enum ITEM_TYPE {
        task, privilege, score
    }

    /** A level and the score it starts at. */
    public static class Level {
        public int level;
        public int score;

        public int getLevel() {
            return level;
        }

        public int getScore() {
            return score;
        }
    }

    /** One row: its text, its score, whether it is done, and where a task's tap leads (option, route). */
    public static class Item {
        public ITEM_TYPE type;
        public String des;
        public int score;
        public boolean completed;
        public String option;
        public Map<String, Object> route;

        public ITEM_TYPE getType() {
            return type;
        }

        public String getDes() {
            return des;
        }

        public int getScore() {
            return score;
        }

        public boolean getCompleted() {
            return completed;
        }

        public String getOption() {
            return option;
        }

        public Map<String, Object> getRoute() {
            return route;
        }
    }

    public Level level;
    public Level next_level;
    public int current_score;
    public List<Item> tasks;
    public List<Item> privileges;
    public List<Item> scores;
    public Map<String, Object> score_rules_route;
    public Map<String, Object> score_list_route;
    public Map<String, Object> privilege_route;

    public Level getLevel() {
        return level;
    }

    public Level getNextLevel() {
        return next_level;
    }

    public int getCurrentScore() {
        return current_score;
    }

    public List<Item> getTasks() {
        return tasks;
    }

    public List<Item> getPrivileges() {
        return privileges;
    }

    public List<Item> getScores() {
        return scores;
    }

    public Map<String, Object> getScoreRulesRoute() {
        return score_rules_route;
    }

    public Map<String, Object> getScoreListRoute() {
        return score_list_route;
    }

    public Map<String, Object> getPrivilegeRoute() {
        return privilege_route;
    }
}
