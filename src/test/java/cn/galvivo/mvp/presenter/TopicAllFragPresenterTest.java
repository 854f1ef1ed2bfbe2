/*
 * Runs TopicAllFragPresenter against a recording view and a model lambda that ignores its
 * arguments and either emits one empty entity or errors. Each view callback appends its name to
 * calls, so the assertions check the exact order of callbacks. The page argument decides the path:
 * page 0 goes through beforeInitData and showData or the error view, and a later page goes through
 * showMoreData or afterLoadMoreError.
 */
package cn.galvivo.mvp.presenter;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import cn.galvivo.bean.TopicAllFragEntity;
import io.reactivex.Observable;
import mvpcontract.TopicAllFragModel;
import mvpcontract.TopicAllFragView;

/**
 * A topic tab's list: the first page replaces the list and its failure shows the error view; a
 * later page is appended, and its failure leaves the rows already shown alone.
 */
public class TopicAllFragPresenterTest {

    /**
     * Shared across the presenters built in one test, so the callbacks of consecutive loads line
     * up in one list.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Records each callback by name. showTip also records its message, so the error text is
     * checked too.
     */
    private final TopicAllFragView view = new TopicAllFragView() {
        @Override public void beforeInitData() { calls.add("beforeInitData"); }
        @Override public void showData(TopicAllFragEntity data) { calls.add("showData"); }
        @Override public void showMoreData(TopicAllFragEntity data) { calls.add("showMoreData"); }
        @Override public void showErrorView() { calls.add("showErrorView"); }
        @Override public void showTip(String msg) { calls.add("showTip " + msg); }
        @Override public void afterLoadMoreError(Throwable e) { calls.add("afterLoadMoreError"); }
    };

    /**
     * Builds a new presenter around a model that always fails or always succeeds, whatever topic,
     * type, page and size are passed.
     */
    private TopicAllFragPresenter presenter(final boolean fail) {
        TopicAllFragModel model = (topicId, type, page, pageSize) -> fail
                ? Observable.<TopicAllFragEntity>error(new RuntimeException("down"))
                : Observable.just(new TopicAllFragEntity());
        return new TopicAllFragPresenter(view, model);
    }

    @Test
    public void firstPageReplacesAndLaterPagesAppend() {
        // Page 0 is treated as the first page, and page 10 as a later page that is appended.
        presenter(false).loadTopicList("7", "hot", 0, 10);
        presenter(false).loadTopicList("7", "hot", 10, 10);
        assertEquals(List.of("beforeInitData", "showData", "showMoreData"), calls);
    }

    @Test
    public void failedLaterPageKeepsTheList() {
        // A failed later page reports only afterLoadMoreError. No error view or tip replaces the
        // rows already shown.
        presenter(true).loadTopicList("7", "hot", 10, 10);
        assertEquals(List.of("afterLoadMoreError"), calls);
        calls.clear();
        // A failed first page shows the error view and the data-fetch-failed tip after
        // beforeInitData.
        presenter(true).loadTopicList("7", "hot", 0, 10);
        assertEquals(List.of("beforeInitData", "showErrorView", "showTip 数据获取失败"), calls);
    }
}
