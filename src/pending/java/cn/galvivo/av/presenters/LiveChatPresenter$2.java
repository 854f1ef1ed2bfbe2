/*
 * When run, calls notifyReady on the presenter's eventListener, skipping the call if the listener
 * is null when run executes.
 */
package cn.galvivo.av.presenters;

class LiveChatPresenter$2 implements Runnable {
    final LiveChatPresenter presenter;

    LiveChatPresenter$2(LiveChatPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        if (this.presenter.eventListener != null) {
            this.presenter.eventListener.notifyReady();
        }
    }
}
