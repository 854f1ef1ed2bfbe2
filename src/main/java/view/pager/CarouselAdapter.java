package view.pager;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Same to PagerAdapter, but CarousalAdapter does not provide views.
 * You implemented responsible for instantiate views
 */
public abstract class CarouselAdapter {

    /**
     * Observers are registered here and are all told when notifyDataSetChanged runs.
     */
    public final DataSetObservable observable;

    public CarouselAdapter() {
        this.observable = new DataSetObservable();
    }

    public abstract int getCount();

    /**
     * Called per page index to create that page's scroll callback; the adapter builds the views
     * itself.
     */
    public abstract PageScrollListener createScrollCallback(Context context, int index);

    public abstract PageChangeListener createPageListener(Context context);

    /**
     * Width is a fraction of the pager width; the default of 1 makes each page fill the pager.
     */
    public float getPageWidth(Context context, int index) {
        return 1;
    }

    /**
     * Only notifies registered observers; the count and pages are read again by those observers.
     */
    public final void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    /**
     * Register an observer which will be notified when this adapter's data set has
     * changed. This data set will have changed after a call to {@link #notifyDataSetChanged()}.
     *
     * @param observer The {@link DataSetObserver} which should be registered.
     * @see #unregisterDataSetObserver(DataSetObserver)
     */
    public final void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    /**
     * Observers should be unregistered when no longer needed, because the observable keeps
     * references to them.
     */
    public final void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

}
