/*
 * Handles the storage-permission result after a successful download. A grant opens the editor with
 * the task's music through the adapter; a denial shows the open-permission toast using the
 * application context.
 */
package cn.galvivo.modules.topic.adapter;

import androidx.annotation.NonNull;

import cn.galvivo.R;
import cn.galvivo.permission.PermissionHelper;
import cn.galvivo.util.ToastUtil;

import java.util.List;

public class MusicPermissionCallback implements PermissionHelper.PermissionCallback {

    private final LoadMusicTask loadTask;

    public MusicPermissionCallback(LoadMusicTask loadTask) {
        this.loadTask = loadTask;
    }

    @Override
    public void onGranted(@NonNull List<String> permissionsGranted) {
        loadTask.adapter.openEditorWithMusic(loadTask.musicBean);
    }

    @Override
    public void onDenied(@NonNull List<String> permissionsDenied, @NonNull List<String> permissionsDeniedForever) {
        ToastUtil.showShortToast(loadTask.adapter.context.getApplicationContext(), loadTask.adapter.context.getString(R.string.open_permission));
    }
}
