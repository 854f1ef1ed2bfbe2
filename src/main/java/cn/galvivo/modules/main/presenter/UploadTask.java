/*
 * Gathers the cloud files for one Video or Draft and sends the prepare request that starts its
 * upload. Run on a new thread by the presenter; an empty result fails the upload at once,
 * otherwise the files are added to the list shared with the presenter and the request is enqueued
 * with a PrepareCallback holding this task.
 */
package cn.galvivo.modules.main.presenter;

import cn.galvivo.modules.main.model.bean.CloudPrepareAskOrResp;
import cn.galvivo.modules.main.model.bean.FileCloudBean;
import cn.galvivo.modules.main.utils.VideoCloudUtil;
import cn.galvivo.network.bean.BaseResponse;
import cn.galvivo.ormlite.model.Draft;
import cn.galvivo.ormlite.model.Video;
import cn.galvivo.util.ValidationUtils;

import java.util.List;

import api.ApiClient;

import retrofit2.Call;

public class UploadTask implements Runnable {

    public final LocalAndDraftUploadPresenter presenter;
    /**
     * Empty list from the presenter, filled in run and later passed by PrepareCallback to
     * uploadWorkFile as the config's resource list.
     */
    public final List files;
    public final Object target;

    public UploadTask(LocalAndDraftUploadPresenter presenter, Object target, List files) {
        this.presenter = presenter;
        this.target = target;
        this.files = files;
    }

    @Override
    public void run() {
        // Stays null for a record never uploaded before; the server then assigns one in the
        // prepare response.
        String work_id = null;
        //先准备文件
        List<FileCloudBean> files;
        if (target instanceof Video) {
            files = VideoCloudUtil.getVideoCloudFiles((Video) target);
            work_id = ((Video) target).getWorkId();
        } else if (target instanceof Draft) {
            files = VideoCloudUtil.getDraftCloudFiles((Draft) target);
            work_id = ((Draft) target).getWorkId();
        } else {
            // Any other target type yields no files, so the upload fails below.
            files = null;
        }
        if (ValidationUtils.isCollectionEmpty(files)) {
            presenter.fail(presenter.getSlideCodeByObject(target), "上传数据错误～");
        } else {
            // Adds to the shared list instead of replacing it, so the presenter sees the same list
            // object.
            this.files.addAll(files);
            CloudPrepareAskOrResp askData = new CloudPrepareAskOrResp();
            askData.work_id = work_id;
            askData.file_list = this.files;
            Call<BaseResponse<CloudPrepareAskOrResp>> call = ApiClient.getInstance().getApiService().prepareUpload(askData);
            // Enqueued asynchronously, so run returns before the server answers.
            call.enqueue(new PrepareCallback(this));
        }
    }

}
