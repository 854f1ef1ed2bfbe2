/*
 * Captures an event number, an argument and a flag and, when run, passes them to the
 * eventListener's dispatchEnterWithFlag. It does nothing if the listener is null.
 */
package cn.galvivo.av.presenters;

class LiveChatPresenter$6 implements Runnable {
    final LiveChatPresenter presenter;
    final int event;
    final int arg;
    /**
     * Passed as the third argument, which StateMachine.dispatchEnterWithFlag names autoCamera.
     */
    final boolean flag;

    LiveChatPresenter$6(LiveChatPresenter presenter, int event, int arg, boolean flag) {
        this.presenter = presenter;
        this.event = event;
        this.arg = arg;
        this.flag = flag;
    }

    @Override
    public void run() {
        if (this.presenter.eventListener != null) {
            this.presenter.eventListener.dispatchEnterWithFlag(this.event, this.arg, this.flag);
        }
    }
}
