package loading;

/**
 * Keeps count of changes to the local works (a draft saved, a work deleted, a film encoded, a cloud draft
 * downloaded), which the drafts and local lists reload from.
 */
public class LoadingManager {
    private static final LoadingManager INSTANCE = new LoadingManager();

    private int changeCount;

    public static LoadingManager getInstance() {
        return INSTANCE;
    }

    /** The local works changed (a draft saved, a work deleted). */
    public synchronized void refresh() {
        changeCount++;
    }

    /** The local works changed (a draft downloaded, a project rewritten). */
    public synchronized void notifyChanged() {
        refresh();
    }

    /** The work being made is done and kept. */
    public synchronized void dismiss() {
        changeCount++;
    }

    /** A save failed: the local works did not change. */
    public synchronized void reset() {
    }
}
