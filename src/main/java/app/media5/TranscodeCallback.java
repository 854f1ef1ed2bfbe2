package app.media5;

/**
 * 转码回调接口。
 * <p>
 * 注意：实现方法的线程可能不同，需要根据实现方法的目的决定是否需要发送到消息队列处理。
 */
public interface TranscodeCallback {
    /**
     * 转码进度更新时回调。
     *
     * @param totalUs 总时长
     * @param doneUs 已处理的时长
     */
    void onProgress(long totalUs, long doneUs);

    /**
     * 转码完成时回调。
     *
     * @param outputPath 结果视频的路径
     */
    void onDone(String outputPath);

    /**
     * 发生错误时回调。
     *
     * @param errorDesc 错误描述
     */
    void onError(String errorDesc);
}
