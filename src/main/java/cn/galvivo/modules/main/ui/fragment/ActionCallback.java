/*
 * A single no-argument action with no result, for callers to run later.
 */
package cn.galvivo.modules.main.ui.fragment;

public interface ActionCallback {

    void execute();
}
