/*
 * Starts a video-ad request; the returned Disposable cancels it.
 */
package ads;

import io.reactivex.disposables.Disposable;

public interface AdSubscriber {
    Disposable subscribeVideoAds(String placeName, String pageId, int count);
}
