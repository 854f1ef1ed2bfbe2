package cn.galvivo.im.presenter.view;

import cn.galvivo.im.been.MaterialItem;

/**
 * What the chat input bar (ChatInput) asks of the chat it sits in.
 */
public interface ChatController {
    void sendText();

    void onTextInput();

    void takePhoto();

    void selectImage();

    void selectVideo();

    void selectFile();

    void openMaterial();

    void sendMaterial(MaterialItem item);

    void startVoiceRecording();

    void stopVoiceRecording();
}
