/*
 * Captures an event number and an argument and, when run, passes both to the eventListener's
 * dispatchEnter, skipping the call if that listener is null.
 */
package cn.galvivo.av.presenters;

class LiveChatPresenter$5 implements Runnable {
    final LiveChatPresenter presenter;
    final int event;
    final int arg;

    LiveChatPresenter$5(LiveChatPresenter presenter, int event, int arg) {
        this.presenter = presenter;
        this.event = event;
        this.arg = arg;
    }

    @Override
    public void run() {
        if (this.presenter.eventListener != null) {
            this.presenter.eventListener.dispatchEnter(this.event, this.arg);
        }
    }
}
