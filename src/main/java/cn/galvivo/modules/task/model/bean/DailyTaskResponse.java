/*
 * Holds nested reply data in plain fields: a help route map, a coupon count, sign-in details with
 * a per-day table, and a task list. Each accessor only returns or replaces the stored reference,
 * so unset fields read as null, 0 or false. Accessor names keep the underscored field spelling,
 * such as getMy_food_coupon, so bean-style mappers see the same property names as the fields.
 */
package cn.galvivo.modules.task.model.bean;

import java.util.List;
import java.util.Map;

public class DailyTaskResponse {

    /**
     * Declared Map<?, ?>, so callers read keys and values only as Object and can't put entries
     * other than null through this type.
     */
    private Map<?, ?> help_route;
    private int my_food_coupon;
    private SignInfo sign_info;
    private List<Task> tasks;

    public Map<?, ?> getHelp_route() {
        return help_route;
    }

    public int getMy_food_coupon() {
        return my_food_coupon;
    }

    public SignInfo getSign_info() {
        return sign_info;
    }

    /**
     * Returns the stored list itself, so changes made through it are seen by every holder of this
     * object; null when never set.
     */
    public List<Task> getTasks() {
        return tasks;
    }

    public void setHelp_route(Map<?, ?> help_route) {
        this.help_route = help_route;
    }

    public void setMy_food_coupon(int my_food_coupon) {
        this.my_food_coupon = my_food_coupon;
    }

    public void setSign_info(SignInfo sign_info) {
        this.sign_info = sign_info;
    }

    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }

    /**
     * continue_days is kept as text while state, today_status and tomorrow_reward are ints; table
     * may hold any number of DailySign entries, and nothing here checks its length against rule.
     */
    public static class SignInfo {
        private String continue_days;
        private List<Integer> rule;
        private int state;
        private List<DailySign> table;
        private int today_status;
        private int tomorrow_reward;

        public String getContinue_days() {
            return continue_days;
        }

        public List<Integer> getRule() {
            return rule;
        }

        public int getState() {
            return state;
        }

        public List<DailySign> getTable() {
            return table;
        }

        public int getToday_status() {
            return today_status;
        }

        public int getTomorrow_reward() {
            return tomorrow_reward;
        }

        public void setContinue_days(String continue_days) {
            this.continue_days = continue_days;
        }

        public void setRule(List<Integer> rule) {
            this.rule = rule;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setTable(List<DailySign> table) {
            this.table = table;
        }

        public void setToday_status(int today_status) {
            this.today_status = today_status;
        }

        public void setTomorrow_reward(int tomorrow_reward) {
            this.tomorrow_reward = tomorrow_reward;
        }

        /**
         * isIs_today is the boolean getter for is_today; day and num are strings, and state and
         * weekday are ints, all stored exactly as given.
         */
        public static class DailySign {
            private String day;
            private boolean is_today;
            private String num;
            private int state;
            private int weekday;

            public String getDay() {
                return day;
            }

            public String getNum() {
                return num;
            }

            public int getState() {
                return state;
            }

            public int getWeekday() {
                return weekday;
            }

            public boolean isIs_today() {
                return is_today;
            }

            public void setDay(String day) {
                this.day = day;
            }

            public void setIs_today(boolean is_today) {
                this.is_today = is_today;
            }

            public void setNum(String num) {
                this.num = num;
            }

            public void setState(int state) {
                this.state = state;
            }

            public void setWeekday(int weekday) {
                this.weekday = weekday;
            }
        }
    }

    /**
     * Distinct from NewUserTaskResponse.Task despite the same simple name, so the import decides
     * which one a caller gets; here route is a Map<?, ?> and food_coupon is an int.
     */
    public static class Task {
        private String desc;
        private int food_coupon;
        private String icon;
        private String name;
        private Map<?, ?> route;
        private int status;
        private String text;

        public String getDesc() {
            return desc;
        }

        public int getFood_coupon() {
            return food_coupon;
        }

        public String getIcon() {
            return icon;
        }

        public String getName() {
            return name;
        }

        public Map<?, ?> getRoute() {
            return route;
        }

        public int getStatus() {
            return status;
        }

        public String getText() {
            return text;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setFood_coupon(int food_coupon) {
            this.food_coupon = food_coupon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRoute(Map<?, ?> route) {
            this.route = route;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
