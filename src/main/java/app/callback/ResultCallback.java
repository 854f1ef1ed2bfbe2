/*
 * Callback that receives a list item holder, a data value and an integer type.
 */
package app.callback;

import widget2.ListItemHolder;

public interface ResultCallback<T> {

    void onResult(ListItemHolder holder, T data, int type);
}
