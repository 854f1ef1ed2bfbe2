/*
 * Autocomplete result: the original word, a request id and the suggested text strings.
 */
package cn.galvivo.modules.short_film.bean.synergism;

import java.util.List;

public class MaterialAutoCompleteBean {
    public String original_word;
    public String request_id;
    public List<String> text_list;
}
