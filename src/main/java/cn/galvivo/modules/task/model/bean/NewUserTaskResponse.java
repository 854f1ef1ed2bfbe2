/*
 * Holds nested reply data in plain fields: a friend entry, income text fields, a list of date and
 * money records, a top-level route map and a task list. Accessors pass references straight
 * through, so returned lists and maps are the stored objects, and unset fields read as null, 0 or
 * false. Its Task class is also embedded in NewbiePrizeResponse.Record, so changing Task's fields
 * changes both shapes.
 */
package cn.galvivo.modules.task.model.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewUserTaskResponse {

    private Friend friend;
    private Income income;
    private List<Record> records;
    /**
     * Map<?, ?> lets callers read entries only as Object.
     */
    private Map<?, ?> route;
    private List<Task> tasks;

    public Friend getFriend() {
        return friend;
    }

    public Income getIncome() {
        return income;
    }

    public List<Record> getRecords() {
        return records;
    }

    public Map<?, ?> getRoute() {
        return route;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }

    public void setIncome(Income income) {
        this.income = income;
    }

    public void setRecords(List<Record> records) {
        this.records = records;
    }

    public void setRoute(Map<?, ?> route) {
        this.route = route;
    }

    public void setTasks(List<Task> tasks) {
        this.tasks = tasks;
    }

    /**
     * friend_id is a primitive int and reads 0 when absent; friend_icon and friend_name are
     * strings stored unchanged.
     */
    public static class Friend {
        private String friend_icon;
        private int friend_id;
        private String friend_name;
        private Map<?, ?> route;

        public String getFriend_icon() {
            return friend_icon;
        }

        public int getFriend_id() {
            return friend_id;
        }

        public String getFriend_name() {
            return friend_name;
        }

        public Map<?, ?> getRoute() {
            return route;
        }

        public void setFriend_icon(String friend_icon) {
            this.friend_icon = friend_icon;
        }

        public void setFriend_id(int friend_id) {
            this.friend_id = friend_id;
        }

        public void setFriend_name(String friend_name) {
            this.friend_name = friend_name;
        }

        public void setRoute(Map<?, ?> route) {
            this.route = route;
        }
    }

    /**
     * income, limit and withdraw are all strings, so any formatting or arithmetic is left to
     * callers; reg_at is text too, not a parsed date.
     */
    public static class Income {
        private String income;
        private String limit;
        private String reg_at;
        private Map<?, ?> route;
        private String withdraw;

        public String getIncome() {
            return income;
        }

        public String getLimit() {
            return limit;
        }

        public String getReg_at() {
            return reg_at;
        }

        public Map<?, ?> getRoute() {
            return route;
        }

        public String getWithdraw() {
            return withdraw;
        }

        public void setIncome(String income) {
            this.income = income;
        }

        public void setLimit(String limit) {
            this.limit = limit;
        }

        public void setReg_at(String reg_at) {
            this.reg_at = reg_at;
        }

        public void setWithdraw(String withdraw) {
            this.withdraw = withdraw;
        }
    }

    /**
     * date and money are both strings, and each record holds one such pair in the records list.
     */
    public static class Record {
        private String date;
        private String money;

        public String getDate() {
            return date;
        }

        public String getMoney() {
            return money;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setMoney(String money) {
            this.money = money;
        }
    }

    /**
     * complete_times, repeat_times, record_status and status are separate ints; nothing here
     * checks their ranges or relates one to another.
     */
    public static class Task {

        private int complete_times;
        private String desc;
        private String icon;
        private String income;
        private String name;
        private int record_status;
        private int repeat_times;
        /**
         * Unlike the other route fields, this is a raw HashMap, so setRoute accepts only a HashMap
         * rather than any Map, and reads give unchecked Object keys and values.
         */
        private HashMap route;
        /**
         * As a primitive, showDetail reads false until setShowDetail is called, whatever else sets
         * the other fields.
         */
        private boolean showDetail;
        private int status;
        private String text;
        private String title;

        public int getComplete_times() {
            return complete_times;
        }

        public String getDesc() {
            return desc;
        }

        public String getIcon() {
            return icon;
        }

        public String getIncome() {
            return income;
        }

        public String getName() {
            return name;
        }

        public int getRecord_status() {
            return record_status;
        }

        public int getRepeat_times() {
            return repeat_times;
        }

        public HashMap getRoute() {
            return route;
        }

        public int getStatus() {
            return status;
        }

        public String getText() {
            return text;
        }

        public String getTitle() {
            return title;
        }

        public boolean isShowDetail() {
            return showDetail;
        }

        public void setComplete_times(int complete_times) {
            this.complete_times = complete_times;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setIncome(String income) {
            this.income = income;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRecord_status(int record_status) {
            this.record_status = record_status;
        }

        public void setRepeat_times(int repeat_times) {
            this.repeat_times = repeat_times;
        }

        public void setRoute(HashMap route) {
            this.route = route;
        }

        public void setShowDetail(boolean showDetail) {
            this.showDetail = showDetail;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
