/*
 * When run, asks the presenter's eventListener to hide loading, doing nothing if the listener is
 * null at that moment.
 */
package cn.galvivo.av.presenters;

class LiveChatPresenter$10 implements Runnable {
    final LiveChatPresenter presenter;

    LiveChatPresenter$10(LiveChatPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        if (this.presenter.eventListener != null) {
            this.presenter.eventListener.hideLoading();
        }
    }
}
