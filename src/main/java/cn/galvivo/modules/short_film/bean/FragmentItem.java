/*
 * Pairs a BaseFragment with a display name; the constructor takes the fragment first and the name
 * second.
 */
package cn.galvivo.modules.short_film.bean;

import cn.galvivo.modules.main.ui.fragment.BaseFragment;

public class FragmentItem {

    public String name;
    public BaseFragment fragment;

    public FragmentItem(BaseFragment fragment, String name) {
        this.fragment = fragment;
        this.name = name;
    }

}
