package cn.galvivo.bean;

/**
 * A help question: its title and the page that answers it (QuestionAdapter opens it in H5Activity).
 */
public class Question {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
