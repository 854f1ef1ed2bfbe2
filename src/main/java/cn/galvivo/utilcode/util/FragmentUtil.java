package cn.galvivo.utilcode.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Fragment helpers over a screen's fragment manager.
 */
public class FragmentUtil {

    /** Adds the fragment into the container view and commits. */
    public static void add(FragmentManager fm, Fragment fragment, int containerId) {
        fm.beginTransaction().add(containerId, fragment).commit();
    }
}
