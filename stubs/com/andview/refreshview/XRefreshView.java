// Stand-in for XRefreshView (com.andview.refreshview, a pull-to-refresh layout; not in the
// registries): only its refresh listener type, which the app's BlankView takes
// (BlankView.setXRefreshViewListener) and calls when a refresh is asked for.
package com.andview.refreshview;

public class XRefreshView {

    /** The library's simple refresh listener (SimpleXRefreshListener). */
    public static abstract class e_2 {
        public abstract void onRefresh();
    }
}
