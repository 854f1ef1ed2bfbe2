/*
 * Fetches pre-template lists from a TemplateRepository and hands each result to a
 * PreTemplateListView. Each of the five public methods requests one kind of listing, subscribes a
 * DisposableObserver and returns the Disposable, which the caller should keep and dispose when the
 * view goes away. Every emitted response goes to showSuccessView and any error to showErrorView,
 * while completion is ignored. No scheduler is set here, so the thread the view is called on is
 * whatever the repository's Observable uses.
 */
package cn.galvivo.modules.album_new.presenter;

import cn.galvivo.modules.album_new.model.bean.PreTemplateListResponse;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import app.template.PreTemplateApi;
import app.template.PreTemplateListView;

import templates.TemplateRepository;

public class PreTemplatePresenter {
    public PreTemplateListView mView;
    public String TAG = "PreTemplatePresenter";
    /**
     * Created with each presenter and public, so it can be replaced before a fetch starts.
     */
    public PreTemplateApi mModel = new TemplateRepository();

    public PreTemplatePresenter(PreTemplateListView view) {
        mView = view;
    }

    /**
     * templateUrl is handed to fetchTemplatesByCategory unchanged.
     */
    public Disposable getAlbumData(String templateUrl) {
        return mModel.fetchTemplatesByCategory(templateUrl).subscribeWith(new DisposableObserver<PreTemplateListResponse>() {

            @Override
            public void onNext(PreTemplateListResponse preTemplateListResponse) {
                mView.showSuccessView(preTemplateListResponse);
            }

            @Override
            public void onError(Throwable e) {
                mView.showErrorView();
            }

            // Left empty, so a stream that completes without emitting leaves the view with neither
            // a success nor an error call.
            @Override
            public void onComplete() {

            }
        });
    }



    /**
     * pageNum and lastCode are passed on as given. Each page reaches the same showSuccessView as
     * the other listings, so the view cannot tell them apart by callback.
     */
    public Disposable getData(int pageNum, String lastCode) {
        return mModel.fetchTemplatesPage(pageNum, lastCode).subscribeWith(new DisposableObserver<PreTemplateListResponse>() {

            @Override
            public void onNext(PreTemplateListResponse preTemplateListResponse) {
                mView.showSuccessView(preTemplateListResponse);
            }

            @Override
            public void onError(Throwable e) {
                mView.showErrorView();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public Disposable getLandingData() {
        return mModel.fetchDefaultTemplates().subscribeWith(new DisposableObserver<PreTemplateListResponse>() {

            @Override
            public void onNext(PreTemplateListResponse preTemplateListResponse) {
                mView.showSuccessView(preTemplateListResponse);
            }

            @Override
            public void onError(Throwable e) {
                mView.showErrorView();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * scene is used as the keyword for fetchTemplatesByKeyword.
     */
    public Disposable getOldPhotoTemplateData(String scene) {
        return mModel.fetchTemplatesByKeyword(scene).subscribeWith(new DisposableObserver<PreTemplateListResponse>() {
            @Override
            public void onNext(PreTemplateListResponse preTemplateListResponse) {
                mView.showSuccessView(preTemplateListResponse);
            }

            @Override
            public void onError(Throwable e) {
                mView.showErrorView();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * All four poetry arguments go straight to fetchPreTemplateList, and results arrive through
     * the same view callbacks as the other listings.
     */
    public Disposable getPoetryData( int poetryId, String poetryTitle, String poetryDynasty, int pageNum) {
        return mModel.fetchPreTemplateList(poetryId, poetryTitle, poetryDynasty , pageNum).subscribeWith(new DisposableObserver<PreTemplateListResponse>() {
            @Override
            public void onNext(PreTemplateListResponse preTemplateListResponse) {
                mView.showSuccessView(preTemplateListResponse);
            }

            @Override
            public void onError(Throwable e) {
                mView.showErrorView();
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
