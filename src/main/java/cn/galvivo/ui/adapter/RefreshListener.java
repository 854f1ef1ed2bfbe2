/*
 * Two callbacks an implementer supplies: setRefreshing with a boolean flag, and finishLoading.
 */
package cn.galvivo.ui.adapter;

public interface RefreshListener {

	void setRefreshing(boolean refreshing);

	void finishLoading();
}
