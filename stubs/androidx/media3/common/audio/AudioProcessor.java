// Stand-in for androidx.media3 common.audio.AudioProcessor (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). An audio effect; held, never run.
package androidx.media3.common.audio;

public interface AudioProcessor {
}
