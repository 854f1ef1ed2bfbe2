/*
 * Captures a status text and a flag and, when run, passes both to the eventListener's showStatus.
 * It does nothing if the listener is null when run executes.
 */
package cn.galvivo.av.presenters;

class LiveChatPresenter$9 implements Runnable {
    final LiveChatPresenter presenter;
    final String status;
    /**
     * Passed as showStatus's second argument, which StateMachine.showStatus names refresh.
     */
    final boolean flag;

    LiveChatPresenter$9(LiveChatPresenter presenter, String status, boolean flag) {
        this.presenter = presenter;
        this.status = status;
        this.flag = flag;
    }

    @Override
    public void run() {
        if (this.presenter.eventListener != null) {
            this.presenter.eventListener.showStatus(this.status, this.flag);
        }
    }
}
