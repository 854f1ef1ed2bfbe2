/*
 * Implements PreTemplateApi by mapping each template query onto one endpoint of the ApiClient
 * service and returning the resulting Observable without subscribing to it.
 */
package templates;

import api.ApiClient;

import cn.galvivo.net.retrofit.ResponseTransformer;
import app.template.PreTemplateApi;

import cn.galvivo.modules.album_new.model.bean.PreTemplateListResponse;

import io.reactivex.Observable;

/**
 * Each fetch builds its request through the shared ApiClient service and applies
 * ResponseTransformer (the answer's data), so callers get the same threading on every call.
 */
public class TemplateRepository implements PreTemplateApi {
    /**
     * page, category, keyword and limit are passed in that order to getTopicTemplateListById.
     */
    @Override
    public Observable<PreTemplateListResponse> fetchPreTemplateList(int page, String category, String keyword, int limit) {
        return ApiClient.getInstance().getOrCreateApiService().getTopicTemplateListById(page, category, keyword, limit).compose(new ResponseTransformer<>());
    }

    /**
     * The category alone selects the list through getMakeAlbumTemplateList.
     */
    @Override
    public Observable<PreTemplateListResponse> fetchTemplatesByCategory(String category) {
        return ApiClient.getInstance().getOrCreateApiService().getMakeAlbumTemplateList(category).compose(new ResponseTransformer<>());
    }

    /**
     * keyword is passed unchanged to getOldPhotoMoveTemplateList.
     */
    @Override
    public Observable<PreTemplateListResponse> fetchTemplatesByKeyword(String keyword) {
        return ApiClient.getInstance().getOrCreateApiService().getOldPhotoMoveTemplateList(keyword).compose(new ResponseTransformer<>());
    }

    /**
     * Sends only page and keyword, through getTopicTemplateList.
     */
    @Override
    public Observable<PreTemplateListResponse> fetchTemplatesPage(int page, String keyword) {
        return ApiClient.getInstance().getOrCreateApiService().getTopicTemplateList(page, keyword).compose(new ResponseTransformer<>());
    }

    /**
     * Takes no arguments; getPhotoTemplateList fixes the whole query.
     */
    @Override
    public Observable<PreTemplateListResponse> fetchDefaultTemplates() {
        return ApiClient.getInstance().getOrCreateApiService().getPhotoTemplateList().compose(new ResponseTransformer<>());
    }
}
