/*
 * Expands permission group names into system permissions, asks the user for those not yet held and
 * reports the outcome once through a callback. A caller chains permission(), callback() and
 * request(). request() answers at once when nothing needs asking. Otherwise it hands its lists to
 * a RequestFragment, which it adds to the top FragmentActivity. That fragment asks the system on
 * creation, sorts the answers into granted, denied and denied forever, removes itself and calls
 * the callback.
 */
package cn.galvivo.utilcode.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.util2.AppContext;
import constant.PermissionGroups;

/**
 * utilcode's PermissionUtils, the members the app calls: takes permission group names
 * (PermissionGroups) or system permissions, asks the system through a headless fragment on the
 * top activity, and reports granted / denied forever / denied.
 */
public class PermissionUtils {

    /**
     * Gets the outcome of one request(). onGranted is called only when nothing was refused.
     * Otherwise onDenied gets the refused permissions, split by whether the system would still
     * show its dialog for them.
     */
    public interface FullCallback {
        void onGranted(@NonNull List<String> granted);

        void onDenied(@NonNull List<String> deniedForever, @NonNull List<String> denied);
    }

    private final List<String> permissions = new ArrayList<>();
    private FullCallback callback;

    private PermissionUtils(String... names) {
        // The insertion-ordered set drops permissions shared by several groups while keeping the
        // order they were first met in, so each system permission is asked only once.
        Set<String> set = new LinkedHashSet<>();
        for (String name : names) {
            set.addAll(PermissionGroups.getPermissions(name));
        }
        permissions.addAll(set);
    }

    public static PermissionUtils permission(String... names) {
        return new PermissionUtils(names);
    }

    /** True when every system permission of the names is granted. */
    public static boolean isGranted(String... names) {
        // Before API 23, permissions are granted at install, so every name counts as granted
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        for (String name : names) {
            for (String p : PermissionGroups.getPermissions(name)) {
                if (ContextCompat.checkSelfPermission(AppContext.INSTANCE.getContext(), p) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only one callback is kept. A later callback() call, including the SimpleCallback form,
     * replaces the earlier one.
     */
    public PermissionUtils callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Utilcode's short callback (KtvBeautyActivity): all granted, or not. */
    public interface SimpleCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * Adapts the short form by wrapping it in a FullCallback that drops both lists.
     */
    public PermissionUtils callback(final SimpleCallback callback) {
        return callback(new FullCallback() {
            @Override
            public void onGranted(@NonNull List<String> granted) {
                callback.onGranted();
            }

            @Override
            public void onDenied(@NonNull List<String> deniedForever, @NonNull List<String> denied) {
                callback.onDenied();
            }
        });
    }

    public void request() {
        List<String> granted = new ArrayList<>();
        List<String> toAsk = new ArrayList<>();
        // Each collected permission goes through isGranted. Those already held start the granted
        // list that the final answer returns.
        for (String p : permissions) {
            if (isGranted(p)) granted.add(p);
            else toAsk.add(p);
        }
        // With nothing left to ask, no screen or fragment is involved and the answer comes
        // synchronously.
        if (toAsk.isEmpty()) {
            if (callback != null) callback.onGranted(granted);
            return;
        }
        Activity top = ActivityUtils.getTopActivity();
        // The headless fragment needs a FragmentActivity's support fragment manager. Any other top
        // screen, or none, ends the request here.
        if (!(top instanceof FragmentActivity)) {
            // Nowhere to show the system dialog: the permissions stay denied (may be asked again).
            if (callback != null) callback.onDenied(new ArrayList<String>(), toAsk);
            return;
        }
        // The fragment gets its state through plain fields set before the commit. It reads them in
        // onCreate, which runs only once the fragment manager executes the transaction.
        RequestFragment fragment = new RequestFragment();
        fragment.owner = this;
        fragment.granted = granted;
        fragment.toAsk = toAsk;
        ((FragmentActivity) top).getSupportFragmentManager().beginTransaction()
                .add(fragment, "PermissionUtils").commitAllowingStateLoss();
    }

    /** Asks once when attached, hands the answer to the callback and removes itself. */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 0x5e;
        PermissionUtils owner;
        List<String> granted;
        List<String> toAsk;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (owner == null) {
                // Recreated by the system without its request: nothing to answer.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // The fragment's own requestPermissions routes the answer back to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(toAsk.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] results) {
            // A null owner means this request was already answered or the fragment was recreated,
            // so a repeat delivery does nothing.
            if (requestCode != REQUEST_CODE || owner == null) return;
            List<String> deniedForever = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < perms.length; i++) {
                // A missing result counts as refused. For example, asking CAMERA and RECORD_AUDIO
                // with results GRANTED, DENIED, and the rationale check true for audio, gives
                // granted plus CAMERA and denied = RECORD_AUDIO, so onDenied([], [RECORD_AUDIO]).
                // A rationale check of false would have put audio under deniedForever.
                if (i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(perms[i]);
                } else if (shouldShowRequestPermissionRationale(perms[i])) {
                    denied.add(perms[i]);
                } else {
                    deniedForever.add(perms[i]);
                }
            }
            FullCallback cb = owner.callback;
            // The callback is read before owner is cleared, and owner is cleared before removal
            // and the call, so the answer goes out at most once.
            owner = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (cb == null) return;
            // granted also holds the permissions that were already held before the dialog.
            if (deniedForever.isEmpty() && denied.isEmpty()) cb.onGranted(granted);
            else cb.onDenied(deniedForever, denied);
        }
    }
}
