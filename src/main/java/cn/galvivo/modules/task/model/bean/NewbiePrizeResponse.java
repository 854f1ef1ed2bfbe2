/*
 * Holds a result string plus one Record, and that record embeds a NewUserTaskResponse.Task as
 * newbie_task. Accessors store and return references unchanged, so a record never set reads as
 * null.
 */
package cn.galvivo.modules.task.model.bean;

public class NewbiePrizeResponse {

    private Record record;
    private String result;

    public Record getRecord() {
        return record;
    }

    public String getResult() {
        return result;
    }

    public void setRecord(Record record) {
        this.record = record;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * income is a float here, while NewUserTaskResponse.Task keeps income as a String, so values
     * passed between the two need converting. created_at is text, not a parsed date, and id,
     * user_id, days, complete_times and status read 0 when unset.
     */
    public static class Record {

        private int complete_times;
        private String created_at;
        private int days;
        private int id;
        private float income;
        /**
         * Shares its type with NewUserTaskResponse, so it has the raw HashMap route and the
         * showDetail flag as well.
         */
        private NewUserTaskResponse.Task newbie_task;
        private int status;
        private String tname;
        private int user_id;

        public int getComplete_times() {
            return complete_times;
        }

        public String getCreated_at() {
            return created_at;
        }

        public int getDays() {
            return days;
        }

        public int getId() {
            return id;
        }

        public float getIncome() {
            return income;
        }

        public NewUserTaskResponse.Task getNewbie_task() {
            return newbie_task;
        }

        public int getStatus() {
            return status;
        }

        public String getTname() {
            return tname;
        }

        public int getUser_id() {
            return user_id;
        }

        public void setComplete_times(int complete_times) {
            this.complete_times = complete_times;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public void setDays(int days) {
            this.days = days;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIncome(float income) {
            this.income = income;
        }

        public void setNewbie_task(NewUserTaskResponse.Task newbie_task) {
            this.newbie_task = newbie_task;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTname(String tname) {
            this.tname = tname;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

    }
}
