package permissions;

import java.util.List;

import constant.PermissionGroups;

/**
 * The permissions of a named group ("MICROPHONE", "CAMERA",...) as an array, for the live room's
 * checks (PermissionUtils.isGranted).
 */
public class PermissionConstants {

    /** The group's permissions, as PermissionGroups gives them. */
    public static String[] getPermissions(String group) {
        List<String> permissions = PermissionGroups.getPermissions(group);
        return permissions.toArray(new String[0]);
    }
}
