/*
 * Maps the feedback thread's JSON into nested holders: a page holds entries, and each entry holds
 * a sender and a content block whose used fields depend on its action. Entries are compared by seq
 * alone, so a HashSet keeps only one of two parsed copies of the same entry even when their
 * contents differ.
 */
package cn.galvivo.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * A page of the user's feedback thread (GET /v2/user/feedbacks): the entries, newest first. An
 * entry's action says what it shows: 1 text, 2 an image, 3 a link card, 4 a question with options,
 * 5 the kinds of problems, 6 a prompt to tap, 7 a file. Two entries are the same entry when their
 * seq is.
 */
public class FeedQuestionBean {
    /**
     * Null when the answer has no feedbacks key.
     */
    private List<FeedbacksBean> feedbacks;

    public List<FeedbacksBean> getFeedbacks() {
        return feedbacks;
    }

    public static class FeedbacksBean {
        private Integer seq;
        /**
         * A primitive int, so a missing action reads as 0, which matches none of the listed kinds.
         */
        private int action;
        /**
         * Kept as the server's text; nothing here parses the time.
         */
        private String created_at;
        private UserBean user;
        private ContentBean content;

        public Integer getSeq() {
            return seq;
        }

        public int getAction() {
            return action;
        }

        public String getCreated_at() {
            return created_at;
        }

        public UserBean getUser() {
            return user;
        }

        public ContentBean getContent() {
            return content;
        }

        /**
         * Two entries with seq 7 match whatever their action or content; when this entry's seq is
         * null the method returns false for any argument.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof FeedbacksBean && seq != null && seq.equals(((FeedbacksBean) o).seq);
        }

        @Override
        public int hashCode() {
            // Agrees with equals: equal seq values give equal hashes, and a null seq hashes to 0.
            return seq == null ? 0 : seq.hashCode();
        }

        public static class UserBean {
            private Integer id;
            private String name;
            /**
             * The JSON key is icon_url; the annotation lets the field carry a different name.
             */
            @SerializedName("icon_url")
            private String iconUrl;

            public Integer getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getIconUrl() {
                return iconUrl;
            }
        }

        public static class ContentBean {
            private String text;
            private String title;
            private String detail;
            private String logo_url;
            private String size;
            /**
             * Public unlike its neighbours and with no getter, so callers read the field directly.
             */
            public String image_url;
            /**
             * Primitive ints, so a missing size reads as 0, which a caller must handle before
             * using the two in a ratio.
             */
            private int image_width;
            private int image_height;
            /**
             * A raw Map; under Gson's default handling JSON numbers inside it become Double
             * values.
             */
            private Map route;
            private List<OptionsBean> options;
            private List<QuestionKindsBean> question_kinds;

            public String getText() {
                return text;
            }

            public String getTitle() {
                return title;
            }

            public String getDetail() {
                return detail;
            }

            public String getLogo_url() {
                return logo_url;
            }

            public String getSize() {
                return size;
            }

            public int getImage_width() {
                return image_width;
            }

            public int getImage_height() {
                return image_height;
            }

            public Map getRoute() {
                return route;
            }

            public List<OptionsBean> getOptions() {
                return options;
            }

            public List<QuestionKindsBean> getQuestion_kinds() {
                return question_kinds;
            }

            public static class OptionsBean {
                /**
                 * Filled from the JSON key title even though the field is named titleX.
                 */
                @SerializedName("title")
                private String titleX;
                private String extra;

                public String getTitleX() {
                    return titleX;
                }

                public String getExtra() {
                    return extra;
                }
            }

            public static class QuestionKindsBean {
                private String name;
                private String icon;
                private String extra;

                public String getName() {
                    return name;
                }

                public String getIcon() {
                    return icon;
                }

                public String getExtra() {
                    return extra;
                }
            }
        }
    }
}
