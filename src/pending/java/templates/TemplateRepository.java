package templates;

import api.ApiClient;

import app.network.RxSchedulerTransformer;
import app.template.PreTemplateApi;

import cn.galvivo.modules.album_new.model.bean.PreTemplateListResponse;

import io.reactivex.Observable;

/**
 * Each fetch builds its request through the shared ApiClient service and applies
 * RxSchedulerTransformer, so callers get the same threading on every call.
 */
public class TemplateRepository implements PreTemplateApi {
    @Override
    public Observable<PreTemplateListResponse> fetchPreTemplateList(int page, String category, String keyword, int limit) {
        // Passes page, category, keyword and limit through unchanged; no range or null checks are
        // made here.
        return ApiClient.getInstance().getOrCreateApiService().getPreTemplateList(page, category, keyword, limit).compose(new RxSchedulerTransformer<>());
    }

    @Override
    public Observable<PreTemplateListResponse> fetchTemplatesByCategory(String category) {
        return ApiClient.getInstance().getOrCreateApiService().getTemplatesByCategory(category).compose(new RxSchedulerTransformer<>());
    }

    @Override
    public Observable<PreTemplateListResponse> fetchTemplatesByKeyword(String keyword) {
        return ApiClient.getInstance().getOrCreateApiService().getTemplatesByKeyword(keyword).compose(new RxSchedulerTransformer<>());
    }

    @Override
    public Observable<PreTemplateListResponse> fetchTemplatesPage(int page, String keyword) {
        return ApiClient.getInstance().getOrCreateApiService().getTemplatesPage(page, keyword).compose(new RxSchedulerTransformer<>());
    }

    @Override
    public Observable<PreTemplateListResponse> fetchDefaultTemplates() {
        // Takes no arguments, so each subscription sends the same request.
        return ApiClient.getInstance().getOrCreateApiService().getDefaultTemplates().compose(new RxSchedulerTransformer<>());
    }
}
