// Stands in for the TRTC SDK's audio effect manager (com.tencent.liteav.audio.TXAudioEffectManager):
// there is no audio here, so the volumes, pitch, reverb and ear monitor are only kept. A music (the KTV
// accompaniment) plays on a clock: startPlayMusic reads the file's duration (MediaMetadataRetriever;
// unknown counts as 0), tells the music's observer onStart (an error for a local file that isn't
// there), its progress every 500 ms on the main looper, and onComplete at its end; pause, resume,
// seek and stop act on the clock.
package com.tencent.liteav.audio;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TXAudioEffectManager {
    /** The error onStart is given when the music's file can't be opened. */
    public static final int ERR_MUSIC_OPEN = -4001;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Integer, TXMusicPlayObserver> observers = new HashMap<>();
    private final Map<Integer, Music> musics = new HashMap<>();

    private int musicVolume = 100;
    private int voiceCaptureVolume = 100;
    private TXVoiceReverbType reverbType = TXVoiceReverbType.TXLiveVoiceReverbType_0;
    private boolean earMonitor;

    public void setAllMusicVolume(int volume) {
        musicVolume = volume;
    }

    public void setVoiceCaptureVolume(int volume) {
        voiceCaptureVolume = volume;
    }

    public void setVoiceReverbType(TXVoiceReverbType type) {
        reverbType = type;
    }

    public void enableVoiceEarMonitor(boolean enable) {
        earMonitor = enable;
    }

    public void setMusicObserver(int id, TXMusicPlayObserver observer) {
        if (observer == null) {
            observers.remove(id);
        } else {
            observers.put(id, observer);
        }
    }

    /** Starts the music from its beginning (a music playing under the same id stops first). */
    public boolean startPlayMusic(AudioMusicParam param) {
        stopPlayMusic(param.id);
        final int id = param.id;
        String path = param.path;
        boolean remote = path != null && (path.startsWith("http://") || path.startsWith("https://"));
        if (path == null || path.isEmpty() || (!remote && !new File(path).exists())) {
            main.post(() -> {
                TXMusicPlayObserver observer = observers.get(id);
                if (observer != null) observer.onStart(id, ERR_MUSIC_OPEN);
            });
            return false;
        }
        final Music music = new Music(id, readDuration(path, remote));
        musics.put(id, music);
        main.post(() -> {
            if (musics.get(id) != music) return;
            TXMusicPlayObserver observer = observers.get(id);
            if (observer != null) observer.onStart(id, 0);
            music.tick.run();
        });
        return true;
    }

    public void stopPlayMusic(int id) {
        Music music = musics.remove(id);
        if (music != null) {
            main.removeCallbacks(music.tick);
        }
    }

    public void pausePlayMusic(int id) {
        Music music = musics.get(id);
        if (music == null || !music.playing) return;
        music.positionAtStart = music.position();
        music.playing = false;
        main.removeCallbacks(music.tick);
    }

    public void resumePlayMusic(int id) {
        Music music = musics.get(id);
        if (music == null || music.playing) return;
        music.startedAt = SystemClock.uptimeMillis();
        music.playing = true;
        main.post(music.tick);
    }

    public void seekMusicToPosInMS(int id, int pts) {
        Music music = musics.get(id);
        if (music == null) return;
        long position = Math.max(0, pts);
        if (music.duration > 0) position = Math.min(position, music.duration);
        music.positionAtStart = position;
        music.startedAt = SystemClock.uptimeMillis();
    }

    public void setMusicPitch(int id, float pitch) {
        Music music = musics.get(id);
        if (music != null) music.pitch = pitch;
    }

    private long readDuration(String path, boolean remote) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (remote) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private final class Music {
        final int id;
        final long duration;
        boolean playing = true;
        long positionAtStart;
        long startedAt = SystemClock.uptimeMillis();
        float pitch;
        final Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (musics.get(id) != Music.this || !playing) return;
                long position = position();
                TXMusicPlayObserver observer = observers.get(id);
                if (duration > 0 && position >= duration) {
                    musics.remove(id);
                    if (observer != null) {
                        observer.onPlayProgress(id, duration, duration);
                        observer.onComplete(id, 0);
                    }
                    return;
                }
                if (observer != null) observer.onPlayProgress(id, position, duration);
                main.postDelayed(this, 500);
            }
        };

        Music(int id, long duration) {
            this.id = id;
            this.duration = duration;
        }

        long position() {
            return playing ? positionAtStart + (SystemClock.uptimeMillis() - startedAt) : positionAtStart;
        }
    }

    /** A music to play: its id, its file or URL, and whether it is also sent to the room. */
    public static class AudioMusicParam {
        public int id;
        public String path;
        public boolean publish;

        public AudioMusicParam(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    /** Told a music's start (errCode 0 when it plays), progress and end. */
    public interface TXMusicPlayObserver {
        void onStart(int id, int errCode);

        void onPlayProgress(int id, long curPtsMS, long durationMS);

        void onComplete(int id, int errCode);
    }

    public enum TXVoiceReverbType {
        TXLiveVoiceReverbType_0,
        TXLiveVoiceReverbType_1,
        TXLiveVoiceReverbType_2,
        TXLiveVoiceReverbType_3,
        TXLiveVoiceReverbType_4,
        TXLiveVoiceReverbType_5,
        TXLiveVoiceReverbType_6,
        TXLiveVoiceReverbType_7
    // live core: ear monitoring of the live room's host (nothing to hear here)
    public void enableVoiceEarMonitor(boolean enable) {
    }
}
