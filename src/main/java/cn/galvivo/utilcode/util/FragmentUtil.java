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

    /** Takes the fragment out of its screen and commits; a fragment not added stays as it is. */
    public static void remove(Fragment fragment) {
        FragmentManager fm = fragment.getFragmentManager();
        if (fm != null) {
            fm.beginTransaction().remove(fragment).commit();
        }
    }

    /** The fragment added last that is still in the screen, or null. */
    public static Fragment getTopFragment(FragmentManager fm) {
        fm.executePendingTransactions();
        java.util.List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isAdded() && !fragments.get(i).isRemoving()) {
                return fragments.get(i);
            }
        }
        return null;
    }

    /** Shows the fragment in its screen and commits; a fragment not added stays as it is. */
    public static void show(Fragment fragment) {
        FragmentManager fm = fragment.getFragmentManager();
        if (fm != null) {
            fm.beginTransaction().show(fragment).commit();
        }
    }

    /** Hides the fragment in its screen and commits; a fragment not added stays as it is. */
    public static void hide(Fragment fragment) {
        FragmentManager fm = fragment.getFragmentManager();
        if (fm != null) {
            fm.beginTransaction().hide(fragment).commit();
        }
    }
}
