package sharecontract;

import cn.galvivo.module_share.CommonShareActionResponse;
import cn.galvivo.module_share.CommonShareRequest;
import cn.galvivo.module_share.CommonShareResponse;
import cn.galvivo.module_share.bean.ShareObject;
import cn.galvivo.modules.main.model.bean.RequestShareBody;

import io.reactivex.Observable;

/**
 * The requests behind the share sheet: its platforms and actions, an action tapped, a share made.
 */
public interface ShareModel {
    Observable<CommonShareResponse> requestShareInfo(CommonShareRequest request);

    Observable<CommonShareActionResponse> requestAction(CommonShareResponse.CommonShareAction action);

    Observable<ShareObject> requestShare(RequestShareBody body);
}
