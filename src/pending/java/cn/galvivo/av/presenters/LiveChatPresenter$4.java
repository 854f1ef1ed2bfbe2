/*
 * Captures a title, content, button text and flag, then passes all four to the presenter's
 * eventListener showAlert when run. Nothing happens if the listener is null at run time.
 */
package cn.galvivo.av.presenters;

class LiveChatPresenter$4 implements Runnable {
    final LiveChatPresenter presenter;
    final String title;
    final String content;
    final String button;
    /**
     * Passed as showAlert's fourth argument, which StateMachine.showAlert names backgroundEnabled.
     */
    final boolean flag;

    LiveChatPresenter$4(LiveChatPresenter presenter, String title, String content, String button, boolean flag) {
        this.presenter = presenter;
        this.title = title;
        this.content = content;
        this.button = button;
        this.flag = flag;
    }

    @Override
    public void run() {
        if (this.presenter.eventListener != null) {
            this.presenter.eventListener.showAlert(this.title, this.content, this.button, this.flag);
        }
    }
}
