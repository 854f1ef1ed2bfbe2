/*
 * Holds the mutable settings Media3Transcoder reads while building its media item, effects,
 * transformer and output. Set them before constructing the transcoder, which builds everything in
 * its constructor.
 */
package app.media5;

import androidx.media3.common.MimeTypes;

public class TranscodeParams {
  public String sourceUri;
  public String outputPath;
  public String outputName;
  public String audioMimeType = MimeTypes.AUDIO_AAC;
  public String videoMimeType = MimeTypes.VIDEO_H264;
  public int hdrMode = 2;
  public int outputHeight = -1;
  public double rotationDegrees = 0;
  public double clipStartSeconds = 0;
  /**
   * Zero, or any value not above the clip start, leaves the source unclipped.
   */
  public double clipEndSeconds = 0;
  public double frameChangeStart = 20;
  public double frameChangeDuration = 20;
  public double scale = 1f;

  public double bitrate = 0;
  /**
   * When non-null, the audio array needs at least three entries and the video array at least
   * thirteen.
   */
  public boolean[] audioEffectFlags;
  public boolean[] videoEffectFlags;
  public boolean removeAudio = false;
  public boolean removeVideo = false;
  public boolean flattenForSlowMotion = false;
  public boolean forceAudioTrack = false;

  public float vignetteX;
  public float vignetteY;
  public float vignetteRadius;
  public float vignetteFeather;

  public float imageOverlayAlpha = 1f;
  public float textOverlayAlpha = 1f;

  public String overlayImageUri;
  public String overlayText;
  public int textColor = 0;

  public int colorFilterType = 0;

  public float redScale;
  public float greenScale;
  public float blueScale;

  public float saturation;
  public float hue;
  public float lightness;

  public float contrast;

}
