/*
 * Plays a slideshow's background music and per-scene sounds. setAudio chooses a background track
 * and seek point for a starting scenario index. In loop mode, tracks play back to back in a cycle.
 * In order mode, each track begins at the scenario index it names. update is called repeatedly
 * with the current and previous scenario: it switches tracks, wraps playback inside the clipped
 * window [rangeStart, rangeEnd], computes a fade, and applies it scaled by the scenario volume.
 * Scene sounds go to two IjkMediaPlayers chosen by layer parity, and pause/resume/stop drive all
 * three players through per-player paused flags.
 */
package cn.galvivo.adapter;

import android.media.MediaPlayer;

import com.galmelix.zhang.gles20.entity.SceneItem;
import com.galmelix.zhang.gles20.utils.CollectionUtils;

import cn.galvivo.consts.PathConstants;
import cn.galvivo.server.bean.film.Normal;
import cn.galvivo.server.bean.film.ResourceAudio;
import cn.galvivo.server.bean.film.Scenario;
import cn.galvivo.server.bean.film.parent.Conf;
import cn.galvivo.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class SlideSoundHandlerForExpress {

    /**
     * Both lists are stored by setAudio; update reads them only once prepared is true.
     */
    private List<ResourceAudio> audioList;
    private List<Scenario> scenarios;
    /**
     * Single background player, reused through resetMediaPlayer and nulled by stop.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Odd layers use scenarioPlayer1; even layers use scenarioPlayer2.
     */
    private IjkMediaPlayer scenarioPlayer1;
    private IjkMediaPlayer scenarioPlayer2;
    /**
     * Clipped window of the current track in media milliseconds, used by update for wrapping and
     * fading.
     */
    private int rangeStart;
    private int rangeEnd;
    /**
     * Fade factor between 0 and 1, recomputed on each update call before it is multiplied by the
     * scenario volume.
     */
    private float volumeScale;
    /**
     * Order mode only: sorted distinct start orders, plus the first track found for each order
     * below scenarios.size().
     */
    private List<Integer> orderList;
    private Map<Integer, ResourceAudio> audioByOrder;
    private int currentOrder;
    /**
     * Loop mode only: the track currently playing, used by nextAudio to find its successor.
     */
    private ResourceAudio currentAudio;
    /**
     * Each flag is set only when pause() actually paused a playing player, so resume restarts just
     * those players.
     */
    private boolean mediaPaused = false;
    private boolean player1Paused = false;
    private boolean player2Paused = false;
    /**
     * Restarts the finished background track from position 0, not from rangeStart.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
    };
    /**
     * Gate for update: set by setAudio, cleared by stop.
     */
    private Boolean prepared = false;
    private boolean loopMode = false;
    /**
     * fadeMs is the loop-mode fade length at each end of a track; fadeCounter is -1 when idle, or
     * the step (0 to 14) of the order-mode fade-in.
     */
    private int fadeMs = 1000;
    private int fadeCounter = -1;
    private MyOnPreparedListener preparedListener = new MyOnPreparedListener();

    /**
     * index is the starting scenario; scenario durations and track start/end are in seconds and
     * are converted to milliseconds.
     */
    public void setAudio(List<ResourceAudio> audioList, List<Scenario> scenarios, int index) {
        this.audioList = audioList;
        this.scenarios = scenarios;
        mediaPaused = false;
        // An empty list returns before prepared is set, so update stays a no-op.
        if (CollectionUtils.isEmpty(audioList)) {
            return;
        }

        loopMode = SlideSoundHandlerForExpress.isLoopMode(audioList);

        if (loopMode) {
            try {
                // Time elapsed before scenario index, e.g. durations 3 and 4 with index 2 give
                // 7000 ms.
                int currentScenarioTime = 0;
                for (int i = 0; i < index; i++) {
                    currentScenarioTime += scenarios.get(i).getDuration();
                }
                currentScenarioTime *= 1000;

                int totalLength = 0;
                for (ResourceAudio audio : audioList) {
                    int start  = Math.round(audio.getStart() * 1000);
                    int end = Math.round(audio.getEnd() * 1000);
                    // Type 1 paths are used as given; all other types are relative to
                    // RESOURCE_ROOT.
                    String audioPath = audio.getType() == 1
                            ? audio.getPath() : PathConstants.RESOURCE_ROOT + audio.getPath();
                    // Each track is prepared synchronously only to read its duration; playAudioAt
                    // reloads the chosen track afterwards.
                    mediaPlayer = resetMediaPlayer();
                    mediaPlayer.setDataSource(audioPath);
                    mediaPlayer.prepare();
                    // A start outside [0, duration) becomes 0; an end that is not after start, or
                    // is past the duration, becomes the full duration. Example: duration 30000,
                    // start 5.0 s, end 0 give the window 5000–30000 and a length of 25000.
                    if (start < 0 || start >= mediaPlayer.getDuration()) {
                        start = 0;
                    }
                    if (end <= start || end > mediaPlayer.getDuration()) {
                        end = mediaPlayer.getDuration();
                    }
                    int length = end - start;
                    audio.setPlayLengthInMs(length);
                    totalLength += length;
                }

                // Position inside one full cycle. With lengths 25000 and 10000 (total 35000) and
                // 40000 ms elapsed, the offset is 5000, so the first track plays 5000 ms past its
                // start.
                int theOffsetMs = currentScenarioTime % totalLength;
                for (ResourceAudio audio : audioList) {
                    // Because the test is <=, an offset exactly equal to a track's length selects
                    // that track at its end rather than the next track at 0.
                    if (theOffsetMs <= audio.getPlayLengthInMs()) {
                        currentAudio = audio;
                        break;
                    } else {
                        theOffsetMs -= audio.getPlayLengthInMs();
                    }
                }

                playAudioAt(currentAudio, theOffsetMs);

                prepared = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }

        // On duplicate orders the first track wins; orders not below scenarios.size() enter
        // orderList but get no track.
        orderList = new ArrayList<>();
        audioByOrder = new HashMap<>();
        for (ResourceAudio audio : audioList) {
            int order = audio.getStartScenarioOrder();
            if (!orderList.contains(order)) {
                orderList.add(order);
                if (order < scenarios.size()) {
                    audioByOrder.put(order, audio);
                }
            }
        }

        Collections.sort(orderList);

        // Keeps the largest order not above index, e.g. orders [0,3,5] with index 4 give 3.
        currentOrder = 0;
        boolean found = false;
        for (int order : orderList) {
            if (index >= order && order >= currentOrder) {
                currentOrder = order;
                found = true;
            }
        }
        // No order is at or before index, so nothing plays, but update is still enabled and
        // returns early on the null player.
        if (!found) {
            prepared = true;
            return;
        }

        // Time elapsed since the track's own scenario began.
        int currentScenarioTime = 0;
        for (int i = currentOrder; i < index; i++) {
            currentScenarioTime += scenarios.get(i).getDuration();
        }
        currentScenarioTime *= 1000;

        ResourceAudio audio = audioByOrder.get(currentOrder);
        String audioPath = audio.getType() == 1
                ? audio.getPath() : PathConstants.RESOURCE_ROOT + audio.getPath();
        int start  = Math.round(audio.getStart() * 1000);
        int end = Math.round(audio.getEnd() * 1000);
        mediaPlayer = resetMediaPlayer();
        try {
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();
            if (start < 0 || start >= mediaPlayer.getDuration()) {
                start = 0;
            }
            if (end <= start || end > mediaPlayer.getDuration()) {
                end = mediaPlayer.getDuration();
            }
            // Starts muted; update sets the real volume.
            mediaPlayer.setVolume(0, 0);
            // Wraps the elapsed time into the window, e.g. window 5000–30000 with 40000 elapsed
            // seeks to 5000 + 40000 % 25000 = 20000.
            mediaPlayer.seekTo(start + (currentScenarioTime % (end - start)));
            mediaPlayer.start();
            rangeStart = start;
            rangeEnd = end;

            prepared = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * millis is measured from the clipped start, so 0 begins playback at the window start; the
     * player starts muted.
     */
    private void playAudioAt(ResourceAudio audio, int millis) throws IOException {
        int start = Math.round(audio.getStart() * 1000);
        int end = Math.round(audio.getEnd() * 1000);
        String audioPath = audio.getType() == 1
                ? audio.getPath() : PathConstants.RESOURCE_ROOT + audio.getPath();

        mediaPlayer = resetMediaPlayer();
        mediaPlayer.setDataSource(audioPath);
        mediaPlayer.prepare();
        if (start < 0 || start >= mediaPlayer.getDuration()) {
            start = 0;
        }
        if (end <= start || end > mediaPlayer.getDuration()) {
            end = mediaPlayer.getDuration();
        }
        mediaPlayer.setVolume(0, 0);
        mediaPlayer.seekTo(start + millis);
        mediaPlayer.start();
        rangeStart = start;
        rangeEnd = end;
    }

    /**
     * The completion listener is attached only when the player is first created; an existing
     * player is stopped and reset to idle so setDataSource can be called again.
     */
    private MediaPlayer resetMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(completionListener);
        } else {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        }
        return mediaPlayer;
    }

    /**
     * True only for two or more tracks, all with startScenarioOrder at most 0.
     */
    public static boolean isLoopMode(List<ResourceAudio> audioList) {
        if (!CollectionUtils.isNotEmpty(audioList) || audioList.size() <= 1) {
            return false;
        }
        for (ResourceAudio audio : audioList) {
            if (audio.getStartScenarioOrder() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param currentScenario 当前场景
     * @param scenarioVolume  当前场景音量
     * @param previousScenario 上一个场景
     * @param counter 时间
     */
    public void update(Scenario currentScenario, float scenarioVolume, Scenario previousScenario, int counter) {
        // No-op before setAudio succeeds, after stop, or when the current scenario is not in the
        // list.
        if (!prepared || CollectionUtils.isEmpty(audioList) || !scenarios.contains(currentScenario)) {
            return;
        }

        volumeScale = 1;
        if (loopMode) {
            // The position is read before any switch, so the fade below compares it against the
            // new window; negative results are clamped to 0.
            int currentPosition = mediaPlayer.getCurrentPosition();
            if (currentPosition > rangeEnd) {
                currentAudio = nextAudio(audioList);
                try {
                    playAudioAt(currentAudio, 0);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Linear ramps: 250 ms after rangeStart gives 0.25, and 400 ms before rangeEnd gives
            // 0.4.
            if (currentPosition - rangeStart < fadeMs) {
                volumeScale = 1.0f * (currentPosition - rangeStart) / fadeMs;
            } else if (rangeEnd - currentPosition < fadeMs) {
                volumeScale = 1.0f * (rangeEnd - currentPosition) / fadeMs;
            }
        } else {
            int scenarioIndex = scenarios.indexOf(currentScenario);
            // Moves only forward, and only onto a scenario index that starts a track; going back
            // to an earlier scenario keeps the current track.
            if (scenarioIndex > currentOrder && orderList.contains(scenarioIndex)) {
                currentOrder = scenarioIndex;
                ResourceAudio audio = audioByOrder.get(currentOrder);
                String audioPath = audio.getType() == 1
                        ? audio.getPath() : PathConstants.RESOURCE_ROOT + audio.getPath();
                mediaPlayer = resetMediaPlayer();
                int start = Math.round(audio.getStart() * 1000);
                int end = Math.round(audio.getEnd() * 1000);
                try {
                    mediaPlayer.setDataSource(audioPath);
                    mediaPlayer.prepare();
                    if (start < 0 || start >= mediaPlayer.getDuration()) {
                        start = 0;
                    }
                    if (end <= start || end > mediaPlayer.getDuration()) {
                        end = mediaPlayer.getDuration();
                    }
                    mediaPlayer.setVolume(0, 0);
                    mediaPlayer.seekTo(start);
                    mediaPlayer.start();
                    rangeStart = start;
                    rangeEnd = end;
                    // Starts a 15-call fade-in, handled below.
                    fadeCounter = 0;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }

            if (mediaPlayer == null) {
                return;
            }

            // Right after leaving a scenario that starts a track, the expression reduces to
            // counter/15, e.g. counter 5 gives 0.333.
            if (currentScenario != previousScenario) {
                int previousScenarioIndex = scenarios.indexOf(previousScenario);
                if (orderList.contains(previousScenarioIndex)) {
                    if (counter < 15) {
                        volumeScale = 1.0f * (1 - (15 - counter) * 1.0f / 15);
                    }
                }
            }

            // A running fade-in overrides the ramp above: step 0 gives 0 and step 14 gives 14/15;
            // on the next call the counter returns to -1 and the scale stays at whatever was set
            // earlier in this call.
            if (fadeCounter >= 0) {
                if (fadeCounter < 15) {
                    volumeScale = 1.0f * (1 - (15 - fadeCounter) * 1.0f / 15);
                    fadeCounter++;
                } else {
                    fadeCounter = -1;
                }
            }

            // Wraps within the same track once playback passes the clipped end.
            if (mediaPlayer.getCurrentPosition() > rangeEnd) {
                mediaPlayer.seekTo(rangeStart);
            }
        }

        // The clamp applies to both modes before the result is scaled by the caller's scenario
        // volume.
        if (volumeScale < 0) volumeScale = 0;
        if (volumeScale > 1) volumeScale = 1;
        float realVolume = volumeScale * scenarioVolume;
        mediaPlayer.setVolume(realVolume, realVolume);
    }

    private ResourceAudio nextAudio(List<ResourceAudio> audioList) {
        // Successor of currentAudio, wrapping to the first track; if currentAudio is not in the
        // list, indexOf gives -1 and index 0 is used.
        int index = audioList.indexOf(currentAudio) + 1;
        if (index >= audioList.size()) {
            index = 0;
        }
        return audioList.get(index);
    }

    /**
     * 播放场景声音的方法
     */
    public void playScenarioSound(SceneItem item, int layer) {
        // Returns with no sound when the scene has its voice turned off, has no Normal conf, or
        // the path lookup throws.
        String soundPath = getScenarioSoundPath(item);
        if (soundPath == null) {
            return;
        }
        // Layer 0 and other even layers map to scenarioPlayer2; odd layers, including negative
        // ones, map to scenarioPlayer1.
        boolean upperLayer = layer % 2 != 0;
        IjkMediaPlayer player = upperLayer ? scenarioPlayer1 : scenarioPlayer2;
        if (player == null) {
            player = new IjkMediaPlayer();
            player.setOnCompletionListener(ijkCompletionListener);
            if (upperLayer) {
                scenarioPlayer1 = player;
            } else {
                scenarioPlayer2 = player;
            }
        } else {
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
        }
        if (upperLayer) {
            player1Paused = false;
        } else {
            player2Paused = false;
        }
        // Preparation is asynchronous: each call gets its own listener carrying the scene start
        // time in milliseconds, and playback starts muted until setVolume raises it.
        try {
            player.setVolume(0, 0);
            player.setDataSource(soundPath);
            // 播放场景内声音支持从指定时间开始
            MyOnPreparedListener listener = new MyOnPreparedListener();
            listener.setStartPosition((int)(item.getStartTime() * 1000));
            player.setOnPreparedListener(listener);
            player.prepareAsync();
        } catch (Exception e) {
            // On failure the error is only logged and the player stays in its reset state.
            LogUtil.log("play scenario sound error: " + e.getMessage());
        }
    }

    /**
     * Uses the same parity mapping as playScenarioSound; does nothing until that layer's player
     * exists.
     */
    public void setVolume(float volume, int layer) {
        boolean upperLayer = layer % 2 != 0;
        IjkMediaPlayer player = upperLayer ? scenarioPlayer1 : scenarioPlayer2;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public void pause() {
        if (scenarioPlayer1 != null && scenarioPlayer1.isPlaying()) {
            player1Paused = true;
            scenarioPlayer1.pause();
        }
        if (scenarioPlayer2 != null && scenarioPlayer2.isPlaying()) {
            player2Paused = true;
            scenarioPlayer2.pause();
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPaused = true;
            mediaPlayer.pause();
        }
    }

    public void resume() {
        if (player1Paused) {
            if (scenarioPlayer1 != null) {
                scenarioPlayer1.start();
            }
            player1Paused = false;
        }
        if (player2Paused) {
            if (scenarioPlayer2 != null) {
                scenarioPlayer2.start();
            }
            player2Paused = false;
        }
        if (mediaPaused) {
            // Safe from a null player in practice only because stop and setAudio both clear
            // mediaPaused.
            mediaPlayer.start();
            mediaPaused = false;
        }
    }

    /**
     * Releases and nulls all players so later calls create new ones, and clears prepared so update
     * does nothing until setAudio runs again.
     */
    public void stop() {
        if (scenarioPlayer1 != null && scenarioPlayer1.isPlaying()) {
            scenarioPlayer1.stop();
        }
        if (scenarioPlayer1 != null) {
            scenarioPlayer1.release();
            scenarioPlayer1 = null;
        }
        player1Paused = false;
        if (scenarioPlayer2 != null && scenarioPlayer2.isPlaying()) {
            scenarioPlayer2.stop();
        }
        if (scenarioPlayer2 != null) {
            scenarioPlayer2.release();
            scenarioPlayer2 = null;
        }
        player2Paused = false;

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPaused = false;
        prepared = false;
    }

    /**
     * 获取场景声音的地址
     */
    private String getScenarioSoundPath(SceneItem item) {
        // A null hasVoice counts as having voice; any exception along the cast or getter chain
        // yields null.
        String path = null;
        try {
            Scenario scenario = (Scenario) item.getData();
            Boolean hasVoice = scenario.getHasVoice();
            if (hasVoice == null || hasVoice) {
                Conf conf = scenario.getConf();
                if (conf instanceof Normal) {
                    // 普通类型，取video中的path
                    path = PathConstants.RESOURCE_ROOT + ((Normal)conf).getBack().getVideo().getPath();
                }
            }
        } catch (Exception ex) {

        }
        return path;
    }

    /**
     * Seeks to startPosition (milliseconds) only after asynchronous preparation finishes, then
     * starts playback.
     */
    public class MyOnPreparedListener implements IMediaPlayer.OnPreparedListener {
        private int startPosition = 0;
        public void setStartPosition(int startPosition) {
            this.startPosition = startPosition;
        }

        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            iMediaPlayer.seekTo(startPosition);
            iMediaPlayer.start();
        }
    }

    /**
     * Clears the finished player's paused flag so resume does not restart a sound that has already
     * ended.
     */
    private IMediaPlayer.OnCompletionListener ijkCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (mp == scenarioPlayer1) {
                player1Paused = false;
            }
            if (mp == scenarioPlayer2) {
                player2Paused = false;
            }
        }
    };
}
