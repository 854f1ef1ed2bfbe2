package cn.galvivo.bean;

import java.util.List;

/**
 * The recommended search words a search screen offers (the group search's hot words, the music and
 * material searches' suggestions).
 */
public class MusicRecommendTextResp {
    public List<String> text_list;
}
