/*
 * Builds a Media3 export of one source video from a TranscodeParams. The constructor creates the
 * transformer, the media item, the edited item with its audio and video effects, and the
 * composition, in that order. startExport runs the transformer on the edited item and polls
 * progress on the main looper every 500 ms. It finishes through onExportSuccess, which moves the
 * output file, or through onExportError. Cancel, success and error all call reset, which clears
 * the built objects, so a later startExport on the same instance reports an init failure instead
 * of running.
 */
package app.media5;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaCodecInfo;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;

import androidx.media3.common.C;
import androidx.media3.common.Effect;
import androidx.media3.common.MediaItem;
import androidx.media3.common.VideoFrameProcessingException;
import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.common.audio.SonicAudioProcessor;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.GlUtil;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.effect.BitmapOverlay;
import androidx.media3.effect.Contrast;
import androidx.media3.effect.DrawableOverlay;
import androidx.media3.effect.GlShaderProgram;
import androidx.media3.effect.HslAdjustment;
import androidx.media3.effect.MatrixTransformation;
import androidx.media3.effect.OverlayEffect;
import androidx.media3.effect.OverlaySettings;
import androidx.media3.effect.Presentation;
import androidx.media3.effect.RgbAdjustment;
import androidx.media3.effect.RgbFilter;
import androidx.media3.effect.ScaleAndRotateTransformation;
import androidx.media3.effect.SingleColorLut;
import androidx.media3.effect.TextOverlay;
import androidx.media3.effect.TextureOverlay;
import androidx.media3.transformer.Composition;
import androidx.media3.transformer.DefaultEncoderFactory;
import androidx.media3.transformer.DefaultMuxer;
import androidx.media3.transformer.EditedMediaItem;
import androidx.media3.transformer.EditedMediaItemSequence;
import androidx.media3.transformer.Effects;
import androidx.media3.transformer.ExportException;
import androidx.media3.transformer.ExportResult;
import androidx.media3.transformer.ProgressHolder;
import androidx.media3.transformer.TransformationRequest;
import androidx.media3.transformer.Transformer;
import androidx.media3.transformer.VideoEncoderSettings;

import cn.galvivo.application.MyApplication;
import cn.galvivo.modules.short_film.trans_video.FrameChangeEffect;
import cn.galvivo.modules.short_film.trans_video.VideoTransformerTimerOverlay;
import cn.galvivo.modules.short_film.trans_video.VideoVignetteShaderProgram;
import cn.galvivo.util.LogUtil;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

@UnstableApi
public class Media3Transcoder {

  public TranscodeParams settings;
  public Context context;

  public Transformer transformer;
  public MediaItem mediaItem;
  public EditedMediaItem editedMediaItem;
  public Composition composition;

  public Handler handler;
  public ProgressHolder progressHolder;
  /**
   * Maps each progress percentage to the number of polls that saw it, so a stalled export can be
   * detected.
   */
  public SparseArray<Integer> progressCounts;

  /**
   * Context and settings must be non-null, since the looper comes from the context and
   * buildTransformer reads settings.bitrate without a check. The media item is built before the
   * edited item that reuses it, and the edited item before the composition that wraps it.
   */
  public Media3Transcoder(Context context, TranscodeParams settings) {
    this.context = context;
    this.settings = settings;

    // Progress polls are posted to this handler, so they run on the main thread.
    this.handler = new Handler(this.context.getMainLooper());
    this.progressHolder = new ProgressHolder();

    this.transformer = buildTransformer();
    this.mediaItem = buildMediaItem();
    this.editedMediaItem = buildEditedMediaItem();
    this.composition = buildComposition();

    this.progressCounts = new SparseArray<>();
  }

  /**
   * Returns the same array it was given, so a matrix filter keeps one constant color matrix for
   * every frame.
   */
  public static float[] identityMatrix(float[] originalMatrix, long presentationTimeUs, boolean useHighPrecisionColorComponents) {
    return originalMatrix;
  }

  public static float[] frameMatrix(float[] originalMatrix, long presentationTimeUs, boolean useHighPrecisionColorComponents) {
    return identityMatrix(originalMatrix, presentationTimeUs, useHighPrecisionColorComponents);
  }

  /**
   * Static bridge used by ExporterGlEffect, so the shader reads this transcoder's settings when
   * the pipeline asks for it rather than when the effect is added.
   */
  public static GlShaderProgram createVignetteProgram(Media3Transcoder media3Transcoder, Context context, boolean useHdr)
      throws VideoFrameProcessingException {
    return media3Transcoder.buildVignetteProgram(context, useHdr);
  }

  private GlShaderProgram buildVignetteProgram(Context context, boolean useHdr) throws VideoFrameProcessingException {
    TranscodeParams settings = this.settings;
    float radiusX = settings.vignetteX;
    float radiusY = settings.vignetteY;
    float centerX = settings.vignetteRadius;
    float centerY = settings.vignetteFeather;
    float alpha = settings.vignetteFeather;
    return new VideoVignetteShaderProgram(context, useHdr, radiusX, radiusY, centerX, centerY, alpha);
  }

  /**
   * Cancelling also resets the instance, and the next progress poll then finds a null transformer
   * and stops posting itself.
   */
  public void cancel() {
    if (transformer != null) {
      transformer.cancel();
    }
    reset();
  }

  /**
   * Returns an empty list when no audio flags are given. Otherwise one SonicAudioProcessor serves
   * flag 0, flag 1 or both, so at most one processor is added. A non-null array needs at least
   * three entries because index 2 is read.
   */
  public ImmutableList<AudioProcessor> buildAudioProcessors() {
    boolean[] audioEffectFlags = settings.audioEffectFlags;
    if (audioEffectFlags == null) {
      return ImmutableList.of();
    }

    ImmutableList.Builder<AudioProcessor> processors = new ImmutableList.Builder<>();

    SonicAudioProcessor sonicAudioProcessor = null;
    if (audioEffectFlags[0] || audioEffectFlags[1]) {
      sonicAudioProcessor = new SonicAudioProcessor();

      // Flag 0 doubles the pitch and flag 1 resamples the output to 48 kHz.
      if (audioEffectFlags[0]) {
        sonicAudioProcessor.setPitch(2f);
      }
      if (audioEffectFlags[1]) {
        sonicAudioProcessor.setOutputSampleRateHz(48000);
      }
      processors.add(sonicAudioProcessor);
    }

    boolean thirdFlag = audioEffectFlags[2];

    return processors.build();
  }

  /**
   * Wraps the single edited item in one sequence, rebuilding the item first if it was cleared by
   * reset. With null settings the forced audio track stays off.
   */
  public Composition buildComposition() {
    if (editedMediaItem == null) {
      editedMediaItem = buildEditedMediaItem();
    }

    boolean forceAudioTrack = false;
    if (settings != null) {
      forceAudioTrack = settings.forceAudioTrack;
    }

    List<EditedMediaItem> editedMediaItems = new ArrayList<>();
    editedMediaItems.add(editedMediaItem);

    List<EditedMediaItemSequence> sequences = new ArrayList<>();
    sequences.add(new EditedMediaItemSequence(editedMediaItems));

    return new Composition.Builder(sequences)
        .experimentalSetForceAudioTrack(forceAudioTrack)
        .build();
  }

  /**
   * With null settings the item carries no effects and keeps both tracks. Otherwise the effects,
   * track removal and slow-motion flattening all come from settings.
   */
  public EditedMediaItem buildEditedMediaItem() {
    if (mediaItem == null) {
      mediaItem = buildMediaItem();
    }

    EditedMediaItem.Builder editedMediaItemBuilder = new EditedMediaItem.Builder(mediaItem);

    if (settings != null) {
      ImmutableList<AudioProcessor> audioProcessors = buildAudioProcessors();
      ImmutableList<Effect> videoEffects = buildVideoEffects();

      editedMediaItemBuilder
          .setRemoveAudio(settings.removeAudio)
          .setRemoveVideo(settings.removeVideo)
          .setFlattenForSlowMotion(settings.flattenForSlowMotion)
          .setEffects(new Effects(audioProcessors, videoEffects));
    }

    return editedMediaItemBuilder.build();
  }

  /**
   * Seconds become whole milliseconds by truncation, so a start of 1.5 and an end of 4.25 give
   * 1500 ms to 4250 ms. Clipping applies only when the end is positive and after the start, so the
   * default end of 0 exports the whole source.
   */
  public MediaItem buildMediaItem() {
    MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();

    if (settings != null) {
      mediaItemBuilder.setUri(settings.sourceUri);

      long clipStartMs = (long) (settings.clipStartSeconds * 1000);
      long clipEndMs = (long) (settings.clipEndSeconds * 1000);
      if (clipEndMs > 0 && clipEndMs > clipStartMs) {
        mediaItemBuilder.setClippingConfiguration(
            new MediaItem.ClippingConfiguration.Builder()
                .setStartPositionMs(clipStartMs)
                .setEndPositionMs(clipEndMs)
                .build());
      }
    }

    return mediaItemBuilder.build();
  }

  /**
   * Adds up to three static overlays, chosen by flags 10, 11 and 12. Returns null when none were
   * added, and buildVideoEffects checks for that. The flags array needs at least 13 entries.
   */
  public OverlayEffect buildOverlayEffect(boolean[] flags) {
    ImmutableList.Builder<TextureOverlay> overlays = new ImmutableList.Builder<>();

    if (flags[10]) {
      // The identity matrix shifted by -0.95 on x and y moves the icon toward the negative corner
      // of normalized frame coordinates, close to its edges.
      float[] overlayMatrix = GlUtil.create4x4IdentityMatrix();
      float x = -0.95f;
      float y = -0.95f;
      float z = 1;
      Matrix.translateM(overlayMatrix, 0, x, y, z);
      OverlaySettings overlaySettings = new OverlaySettings.Builder()
          .setMatrix(overlayMatrix)
          .setAnchor(-1f, -1f)
          .build();
      try {
        PackageManager pm = context.getPackageManager();
        Drawable drawable = pm.getApplicationIcon(context.getPackageName());
        // A drawable's bounds start empty, so they are set to the intrinsic size or nothing would
        // be drawn.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The icon and the timer overlay are added in one call, so a failure fetching the icon
        // skips both and is only logged.
        overlays.add(
            DrawableOverlay.createStaticDrawableOverlay(drawable, overlaySettings),
            new VideoTransformerTimerOverlay()
        );
      } catch (Exception e) {
        LogUtil.logException(e);
      }
    }

    if (flags[11]) {
      OverlaySettings overlaySettings = new OverlaySettings.Builder()
          .setAlpha(settings.imageOverlayAlpha)
          .build();

      // Flag 11 with a null URI adds no overlay.
      if (settings.overlayImageUri != null) {
        overlays.add(BitmapOverlay.createStaticBitmapOverlay(
            MyApplication.getAppContext(),
            Uri.parse(Assertions.checkNotNull(settings.overlayImageUri)),
            overlaySettings
        ));
      }
    }

    if (flags[12]) {
      OverlaySettings overlaySettings = new OverlaySettings.Builder()
          .setAlpha(settings.textOverlayAlpha)
          .build();

      if (settings.overlayText != null) {
        SpannableString text = new SpannableString(settings.overlayText);
        // One inclusive span over the full length colors every character with textColor.
        text.setSpan(
            new ForegroundColorSpan(settings.textColor),
            0, text.length(),
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        );
        overlays.add(TextOverlay.createStaticTextOverlay(text, overlaySettings));
      }
    }

    ImmutableList<TextureOverlay> staticOverlays = overlays.build();
    return staticOverlays.isEmpty() ? null : new OverlayEffect(staticOverlays);
  }

  /**
   * Encoder fallback is enabled in both branches, so the factory may settle on settings the device
   * supports instead of failing.
   */
  public Transformer buildTransformer() {
    Transformer.Builder transformerBuilder = new Transformer.Builder(context);

    DefaultEncoderFactory.Builder encoderFactoryBuilder;
    TransformationRequest.Builder transformationRequestBuilder = new TransformationRequest.Builder();

    if (settings != null) {
      transformationRequestBuilder.setAudioMimeType(settings.audioMimeType);
      transformationRequestBuilder.setVideoMimeType(settings.videoMimeType);
      transformationRequestBuilder.setHdrMode(settings.hdrMode);
    }

    encoderFactoryBuilder = new DefaultEncoderFactory.Builder(MyApplication.getAppContext()).setEnableFallback(true);
    // A positive bitrate swaps in a factory that requests constant bitrate at that rate, truncated
    // to int, so 2,500,000.7 becomes 2,500,000. At 0 the encoder picks its own bitrate.
    if (settings.bitrate > 0) {
      VideoEncoderSettings.Builder settingsBuilder = new VideoEncoderSettings.Builder()
          .setBitrate((int) settings.bitrate)
          .setBitrateMode(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
      encoderFactoryBuilder = new DefaultEncoderFactory.Builder(context)
          .setRequestedVideoEncoderSettings(settingsBuilder.build())
          .setEnableFallback(true);
    }

    transformerBuilder.setTransformationRequest(transformationRequestBuilder.build());
    transformerBuilder.setEncoderFactory(encoderFactoryBuilder.build());

    // C.TIME_UNSET turns off the muxer's limit on the delay between samples.
    DefaultMuxer.Factory muxerFactory = new DefaultMuxer.Factory(C.TIME_UNSET);
    transformerBuilder.setMuxerFactory(muxerFactory);

    return transformerBuilder.build();
  }

  /**
   * Effects run in list order. The frame-change effect comes first, and scale, rotation and output
   * height come last, acting on the already filtered frame. With null flags only these first and
   * last steps are built.
   */
  public ImmutableList<Effect> buildVideoEffects() {
    boolean[] flags = settings.videoEffectFlags;
    ImmutableList.Builder<Effect> effects = new ImmutableList.Builder<>();

    if (settings.frameChangeDuration > 0) {
      // A start of 0 or below becomes -Float.MAX_VALUE. With the defaults of 20 and 20 the effect
      // is added with offsets 20 and 20.
      float inOffset = settings.frameChangeStart > 0 ? (float) settings.frameChangeStart : -Float.MAX_VALUE;
      float outOffTime = (float) settings.frameChangeDuration;
      effects.add(FrameChangeEffect.create(inOffset, outOffTime));
    }

    if (flags == null) {
      float scale = (float) settings.scale;
      float rotation = (float) settings.rotationDegrees;
      if (scale != 1f || rotation != 0f) {
        effects.add(new ScaleAndRotateTransformation.Builder()
            .setScale(scale, scale)
            .setRotationDegrees(rotation)
            .build());
      }

      if (settings.outputHeight != -1) {
        effects.add(Presentation.createForHeight(settings.outputHeight));
      }

      return effects.build();
    }

    // With non-null flags, indices 0 to 12 each switch on one effect, and indices 10 to 12 are
    // read in buildOverlayEffect.
    if (flags[0]) {
      MatrixTransformation scaleMatrix = Transforms.createScaleTransformation();
      effects.add(scaleMatrix);
    }

    boolean isFlipBlurStop = flags[1];

    if (flags[2]) {
      // Only types 0, 1 and 2 are accepted. Any other value throws IllegalStateException and
      // aborts building the item.
      switch (settings.colorFilterType) {
        case 0:
          effects.add(RgbFilter.createGrayscaleFilter());
          break;
        case 1:
          effects.add(RgbFilter.createInvertedFilter());
          break;
        case 2:
          // The 16 values form a column-major 4x4 matrix. Output red is 0.393 R + 0.769 G + 0.189
          // B, and alpha passes through unchanged.
          effects.add(new RgbMatrixFilter(new float[] {
              0.393f, 0.349f, 0.272f, 0.0f,
              0.769f, 0.686f, 0.534f, 0.0f,
              0.189f, 0.168f, 0.131f, 0.0f,
              0.0f, 0.0f, 0.0f, 1.0f
          }));
          break;
        default:
          throw new IllegalStateException(
              "Unexpected color filter " + settings.colorFilterType
          );
      }
    }

    if (flags[3]) {
      // Each axis of the 3x3x3 cube has levels 0, 127 and 254, so cube[1][0][2] is rgb(127, 0,
      // 254). The brightest corner is then replaced with green.
      int[][][] cube = new int[3][3][3];

      for (int r = 0; r < 3; ++r) {
        for (int g = 0; g < 3; ++g) {
          for (int b = 0; b < 3; ++b) {
            cube[r][g][b] = Color.rgb(r * 127, g * 127, b * 127);
          }
        }
      }

      cube[2][2][2] = Color.GREEN;
      effects.add(SingleColorLut.createFromCube(cube));
    }

    if (flags[4]) {
      effects.add(new RgbAdjustment.Builder()
          .setRedScale(settings.redScale)
          .setGreenScale(settings.greenScale)
          .setBlueScale(settings.blueScale)
          .build());
    }

    if (flags[5]) {
      effects.add(new HslAdjustment.Builder()
          .adjustHue(settings.hue)
          .adjustSaturation(settings.saturation)
          .adjustLightness(settings.lightness)
          .build());
    }

    if (flags[6]) {
      effects.add(new Contrast(settings.contrast));
    }

    if (flags[7]) {
      effects.add(new ExporterGlEffect(this));
    }

    if (flags[8]) {
      effects.add(Transforms.createRotateTransformation());
    }

    if (flags[9]) {
      MatrixTransformation orbitMatrix = Transforms.createOrbitTransformation();
      effects.add(orbitMatrix);
    }

    OverlayEffect overlayEffect = buildOverlayEffect(flags);
    if (overlayEffect != null) {
      effects.add(overlayEffect);
    }

    float scale = (float) settings.scale;
    float rotation = (float) settings.rotationDegrees;
    if (scale != 1f || rotation != 0f) {
      effects.add(new ScaleAndRotateTransformation.Builder()
          .setScale(scale, scale)
          .setRotationDegrees(rotation)
          .build());
    }

    // -1 keeps the source height, and any other value resizes the output to that height.
    if (settings.outputHeight != -1) {
      effects.add(Presentation.createForHeight(settings.outputHeight));
    }

    return effects.build();
  }

  public void reset() {
    transformer = null;
    mediaItem = null;
    editedMediaItem = null;
    composition = null;
  }

  /**
   * Must follow construction with no reset in between. A missing transformer or edited item
   * reports an error to the callback and returns without starting.
   */
  public void startExport(final TranscodeCallback callback) {
    if (transformer == null || editedMediaItem == null) {
      if (callback != null) callback.onError("初始化失败！");
      return;
    }

    Transformer.Listener transformerListener = new Transformer.Listener() {
      @Override
      public void onCompleted(Composition composition, ExportResult exportResult) {
        onExportSuccess(callback);
      }

      @Override
      public void onError(Composition composition, ExportResult exportResult, ExportException exportException) {
        onExportError(callback, exportException.getMessage());
      }
    };

    transformer.addListener(transformerListener);
    transformer.start(editedMediaItem, settings.outputPath);
    // Progress is zeroed before the first poll, which is posted at once to the main looper.
    progressHolder.progress = 0;

    Runnable progressRunnable = new Runnable() {
      public void run() {
        // Polling stops once there is no transformer or it reports the "not started" state (0).
        if (transformer == null || transformer.getProgress(progressHolder) == 0) {
          return;
        }

        if (callback != null) {
          // Progress is reported against a total of 100.
          callback.onProgress(100, progressHolder.progress);

          // Counts are kept per percentage over the whole export, not only for consecutive polls.
          // The 20th poll at one value is about 10 seconds at the 500 ms interval. A stall at 99
          // counts as success. With a null callback there is neither reporting nor stall
          // detection.
          Integer count = progressCounts.get(progressHolder.progress);
          if (count != null) {
            count += 1;
          } else {
            count = 1;
          }
          if (count < 20) {
            progressCounts.put(progressHolder.progress, count);
          } else {
            // 检测到20次无进度变化 超时 终止 并直接返回结果
            cancel();
            if (progressHolder.progress == 99) {
              onExportSuccess(callback);
            } else {
              onExportError(callback, "Transcode Timeout");
            }
          }
        }

        // The poll reposts itself every 500 ms until a check at its top stops it.
        if (handler != null) {
          handler.postDelayed(this, 500);
        }
      }
    };

    handler.post(progressRunnable);
  }

  /**
   * Moves the file at outputPath to outputName and clears the built objects, then passes
   * outputName to the callback.
   */
  public void onExportSuccess(final TranscodeCallback callback) {
    String path = settings.outputPath;
    String output = settings.outputName;
    CodecUtils.moveFile(path, output);
    reset();
    if (callback != null) callback.onDone(output);
  }

  /**
   * Clears the built objects before notifying, so this instance cannot export again without
   * rebuilding.
   */
  public void onExportError(final TranscodeCallback callback, String message) {
    reset();
    if (callback != null) callback.onError(message);
  }

}
