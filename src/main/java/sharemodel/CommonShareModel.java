/*
 * Turns each share-sheet call into a Retrofit request on the ApiService that ApiClient provides.
 * Every response goes through ResponseTransformer, so a caller subscribes to the bare data. The
 * requests have no shared state, so they can be made in any order.
 */
package sharemodel;

import api.ApiClient;
import cn.galvivo.module_share.CommonShareActionRequest;
import cn.galvivo.module_share.CommonShareActionResponse;
import cn.galvivo.module_share.CommonShareRequest;
import cn.galvivo.module_share.CommonShareResponse;
import cn.galvivo.module_share.bean.ShareObject;
import cn.galvivo.modules.main.model.bean.RequestShareBody;
import cn.galvivo.net.retrofit.ResponseTransformer;

import io.reactivex.Observable;
import sharecontract.ShareModel;

/**
 * The share sheet's requests to the backend: the list of platforms and actions
 * (/common/share_list), an action (/common/action) and a share (/common/share), each answered
 * on the main thread with its data or an ApiException.
 */
public class CommonShareModel implements ShareModel {

    @Override
    public Observable<CommonShareResponse> requestShareInfo(CommonShareRequest request) {
        // The list is asked for by the request's id, kind and place, which are sent as separate
        // arguments.
        return ApiClient.getInstance().getApiService()
                .getShareList(request.id, request.kind, request.place)
                .compose(new ResponseTransformer<CommonShareResponse>());
    }

    @Override
    public Observable<CommonShareActionResponse> requestAction(CommonShareResponse.CommonShareAction action) {
        // The action request is rebuilt from the tapped action's id, kind, place and action, so
        // the server gets back the same values it sent in the share list.
        CommonShareActionRequest request = new CommonShareActionRequest();
        request.id = action.id;
        request.kind = action.kind;
        request.place = action.place;
        request.action = action.action;
        return ApiClient.getInstance().getApiService()
                .commonAction(request)
                .compose(new ResponseTransformer<CommonShareActionResponse>());
    }

    @Override
    public Observable<ShareObject> requestShare(RequestShareBody body) {
        // The body goes with its own channel as a second argument, so the caller only needs to set
        // the channel on the body.
        return ApiClient.getInstance().getApiService()
                .shareContentAsync(body, body.channel)
                .compose(new ResponseTransformer<ShareObject>());
    }
}
