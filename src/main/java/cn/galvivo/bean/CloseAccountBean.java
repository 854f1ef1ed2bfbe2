package cn.galvivo.bean;

import java.util.List;

/**
 * What closing the account needs: the checks the account must pass, each with its title, its state
 * (1 passed) and, when not passed, what is missing.
 */
public class CloseAccountBean {
    public List<VerifyListBean> verify_list;

    public static class VerifyListBean {
        private String title;
        private String content;
        private int status;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public int getStatus() {
            return status;
        }
    }
}
