/*
 * Pairs a BaseFragment with a string tag in two public mutable fields.
 */
package app.publish.media;

import cn.galvivo.basics.BaseFragment;

public class FragmentTag {
    public FragmentTag(BaseFragment fragment, String tag) {
        this.fragment = fragment;
        this.tag = tag;
    }
    public BaseFragment fragment;
    public String tag;
}
