package cn.galvivo.im.been;

/**
 * A gif sticker of the chat input's face panel: its name and its gif and png files (paths under
 * the server root).
 */
public class MaterialItem {
    private String name;
    private String gif;
    private String png;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGif() {
        return gif;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public String getPng() {
        return png;
    }

    public void setPng(String png) {
        this.png = png;
    }
}
