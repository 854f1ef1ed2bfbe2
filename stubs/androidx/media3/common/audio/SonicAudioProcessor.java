// Stand-in for androidx.media3 common.audio.SonicAudioProcessor (the Media3 transformer and effect library, a codec and GL
// renderer engine; not in the registries here). Holds the pitch and output rate it is given.
package androidx.media3.common.audio;

public class SonicAudioProcessor implements AudioProcessor {
    public float pitch = 1f;
    public int outputSampleRateHz = -1;

    public final void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public final void setOutputSampleRateHz(int sampleRateHz) {
        this.outputSampleRateHz = sampleRateHz;
    }
}
