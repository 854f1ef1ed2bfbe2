package constant;

import android.Manifest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The permission group names the app asks for (PermissionBean.permission) and the system
 * permissions each one stands for.
 */
public class PermissionGroups {

    /**
     * The system permissions of a group name. A name that is no group is taken as a system
     * permission itself; null gives an empty list.
     */
    public static List<String> getPermissions(String group) {
        List<String> list = new ArrayList<>();
        if (group == null) return list;
        switch (group) {
            case "CAMERA":
                list.add(Manifest.permission.CAMERA);
                break;
            case "MICROPHONE":
                list.add(Manifest.permission.RECORD_AUDIO);
                break;
            case "CONTACTS":
                list.addAll(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS));
                break;
            case "SMS":
                list.addAll(Arrays.asList(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS));
                break;
            case "STORAGE":
                list.addAll(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                break;
            case "LOCATION":
                list.addAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION));
                break;
            case "PHONE":
                list.add(Manifest.permission.READ_PHONE_STATE);
                break;
            default:
                list.add(group);
        }
        return list;
    }
}
