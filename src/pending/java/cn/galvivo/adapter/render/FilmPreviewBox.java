/*
 * Plays drama previews on a GL surface with a play button over it and keeps the audio in step.
 * Each play method first stops what is running, then asks RenderAdapter for a Procedure. When that
 * Procedure has frames, it starts the surface with a PlaybackCallback. That callback starts
 * PreviewAudioController when playback begins, forwards frame changes to it and recomputes video
 * and scenario volumes on every progress tick. View work from the callback is posted to the
 * handler created in initView. Taps toggle pause through onClick, and an optional
 * SlideTouchListener turns horizontal drags into slide events while nothing plays.
 */
package cn.galvivo.adapter.render;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.galvivo.R;
import cn.galvivo.cache.SlideCache;
import cn.galvivo.consts.PathConsts;
import cn.galvivo.server.bean.film.Drama;
import cn.galvivo.server.bean.film.Normal;
import cn.galvivo.server.bean.film.Scenario;

import com.galmelix.zhang.gles20.GLES20SurfaceFilmView;
import com.galmelix.zhang.gles20.callback.FilmPlayListener;
import com.galmelix.zhang.gles20.model.Frame;
import com.galmelix.zhang.gles20.model.Procedure;
import com.galmelix.zhang.gles20.parent.Vertex;

import java.util.ArrayList;
import java.util.List;

public class FilmPreviewBox extends PreviewBoxView {

	private GLES20SurfaceFilmView surfaceView;
	/**
	 * Style 2 makes adjustLayout turn the play button into a transparent layer as wide as the box
	 * and as tall as the surface; other values leave it unchanged.
	 */
	private int playBtnStyle = 1;

	private PreviewAudioController playbackController;

	/**
	 * When false, tapping the surface stops playback instead of pausing it.
	 */
	private boolean canPause = true;

	/**
	 * Not changed anywhere in this class, so showPlayButton always shows the button.
	 */
	private boolean showPlayBtn = true;


	public FilmPreviewBox(Context context) {
		super(context);
	}

	public FilmPreviewBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilmPreviewBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initView(Context context) {

		LayoutInflater.from(context).inflate(R.layout.film_preview_box, this, true);
		surfaceView = (GLES20SurfaceFilmView) this.findViewById(R.id.show_view);
		surfaceView.setOnClickListener(this);

		playButton = (ImageView) this.findViewById(R.id.play);
		playButton.setOnClickListener(this);
		handler = new Handler();
		playbackController = new PreviewAudioController();
	}

	public void setCanPause(boolean canPause) { this.canPause = canPause; }

	public void hidePlayButton() { playButton.setVisibility(View.INVISIBLE); };
	public void showPlayButton() { if (showPlayBtn) playButton.setVisibility(View.VISIBLE); };

	public void setPlayBtnStyle(int playBtnStyle) { this.playBtnStyle = playBtnStyle; }

	private SlideListener slideListener;
	/**
	 * Sliding is enabled only by this call, which installs the touch listener on the surface.
	 */
	public void setOnSlideListener(SlideListener l) {
		slideListener = l;
		surfaceView.setOnTouchListener(new SlideTouchListener());
	}

	@Override
	public void onClick(View v) {
		if (v == playButton) {
			// A paused surface resumes through pausePlayback, which hides the button and resumes
			// audio and video. A running one only asks the listener to pause.
			if (surfaceView.isPaused()) {
				pausePlayback();
			} else {
				if (previewListener != null)
					previewListener.onPauseRequested();
			}
			if (previewListener != null) {
				previewListener.onPlayClicked();
			}
		} else if (v == surfaceView) {
			// startPlayback pauses audio and surface together. The button is then shown in either
			// case.
			if (canPause) {
				cn.galvivo.util.stat.StatUtil.report(110500, 110502);
				startPlayback();
			} else {
				stopPlayback();
			}
			showPlayButton();
			if (previewListener != null) {
				previewListener.onSurfaceClicked();
			}
		}
	}

	/**
	 * 播放一段剧本
	 */
	public void playDramaScenario(Drama drama, Scenario sce, boolean playAudio, float start, int stop, boolean is15FPS) {
		stopPlayback();

		// A negative stop places the scenario after all existing ones. With 5 scenarios the index
		// is 5, and onPlayStart appends the scenario to the audio list instead of replacing one.
		int scenarioNum = stop < 0 ? (drama.getScenarios().size()) : stop;
		Procedure procedure = RenderAdapter.INS.getProcedure(sce, is15FPS);

		if (com.galmelix.zhang.gles20.utils.ListUtil.isNotEmpty(procedure.getFrames())) {
			// start is multiplied by 15 and truncated, so 2.5 starts at frame 37.
			surfaceView.playFrom(new PlaybackCallback(procedure, sce, playAudio, scenarioNum, drama, false), procedure, 0, (int)(15.0f * start));
		}
	}

	/**
	 * 播放剧本的第index个分镜
	 */
	public void playDramaAt(Drama drama, int index) {
		startDrama(drama, true, index, true);
	}

	/**
	 * 播放剧本
	 */
	public void playDrama(Drama drama) {
		startDrama(drama, true, 0, true);
	}

	private void startDrama(Drama drama, boolean premiere, int start, boolean playAudio) {
		stopPlayback();
		Procedure procedure = RenderAdapter.INS.getProcedure(drama, start, premiere, false);
		if (com.galmelix.zhang.gles20.utils.ListUtil.isNotEmpty(procedure.getFrames())) {
			surfaceView.play(new PlaybackCallback(procedure, playAudio, start, drama, false), procedure, 0);
		}
	}

	/**
	 * 单独播放一帧
	 */
	public void playScenario(Scenario sce) {
		stopPlayback();

		Procedure procedure = RenderAdapter.INS.getProcedure(sce);
		if (com.galmelix.zhang.gles20.utils.ListUtil.isNotEmpty(procedure.getFrames())) {
			// No PlaybackCallback is attached, so audio is not started for a single shown frame.
			surfaceView.show(procedure);
		}
	}

	public boolean isPlaying() {
		return surfaceView.isPlaying();
	}

	public boolean isActive() {
		return surfaceView.isPlaying() || surfaceView.isPaused();
	}

	public boolean isReady() {
		return surfaceView.isReady();
	}

	private void startPlayback() {
		playbackController.pause();
		surfaceView.pause();
	}

	private void pausePlayback() {
		hidePlayButton();
		playbackController.resume();
		surfaceView.resume();
	}

	/**
	 * Every play method calls this first, so audio and video from a previous run are stopped
	 * before new ones begin.
	 */
	public void stopPlayback() {
		playbackController.stop();
		surfaceView.stop();
	}

	public void adjustLayout() {
		surfaceView.adjustSize();
		switch (playBtnStyle) {
		case 2:
			playButton.setImageResource(R.drawable.transparent_bg);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = surfaceView.getLayoutParams().height;
			break;
		default:
			break;
		}
	}

	private PreviewBoxListener previewListener;

	public void setOnPreviewBoxLisener(PreviewBoxListener l) {
		previewListener = l;
	}

	public void loadScenarioVideo(Scenario scenario, float damping, float[] frameData, boolean loop) {

        String phonePath;
        // A completely imported scenario already stores a full path; others store a path relative
        // to the resource directory.
        if (scenario.getCompleteImport()) {
            phonePath = ((Normal) scenario.getConf()).getBack().getVideo().getPath();
        } else {
            phonePath = PathConsts.RESOURCE_PATH + ((Normal) scenario.getConf()).getBack().getVideo().getPath();
        }
		Vertex vertex = null;
		// frameData holds four corners as x,y pairs. A null array leaves the video without a
		// vertex.
		if (frameData != null) {
			vertex = new Vertex(new PointF(frameData[0], frameData[1]),
                    new PointF(frameData[2], frameData[3]),
                    new PointF(frameData[4], frameData[5]),
                    new PointF(frameData[6], frameData[7]));
		}
		surfaceView.loadVideo(phonePath, damping, vertex, loop);
	}

	public void resumePlayback() {
		surfaceView.refresh();
	}

	public interface SlideListener {
		public void onSlideBegin();
		public void onSlideEnd();
		public void onSlideMove(float distance);
	}

	class SlideTouchListener implements OnTouchListener {
		private boolean dragging = false;
		private float downX;
		private float dragStartX;

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			// Only the end of a drag consumes the event. Other events return false, so clicks
			// still reach the surface.
			boolean ret = false;
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = e.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves are ignored while playing, though down positions are still recorded.
				if (!isPlaying()) {
					float x = e.getX();
					// A drag begins once one move travels more than 5 pixels from the previous
					// sample. Because downX is updated on every move, creeping under 5 pixels per
					// event never starts a drag.
					if (dragging || (x - downX > 5) || (downX - x > 5)) {
						if (!dragging) {
							dragging = true;
							slideListener.onSlideBegin();
							dragStartX = x;
						}
						// Distance is measured from where the drag began, so moving from 100 to
						// 160 reports 60.
						slideListener.onSlideMove(x - dragStartX);
					}

					downX = x;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					dragging = false;
					slideListener.onSlideEnd();
					ret = true;
				}
				break;
			}
			return ret;
		}
	}

	public class PlaybackCallback implements FilmPlayListener<Frame> {

		private Procedure procedure;
		private Scenario scenario;
		private boolean playAudio = false;
		/**
		 * When true, the first onFramesChanged is dropped instead of forwarded; every caller in
		 * this class passes false.
		 */
		private boolean skipFirstCallback = false;
		private int startIndex;
		private Drama drama;

		private final int fadeInFrames = 15;
		/**
		 * Used only to scale scenario volume for frames whose span is shorter than this.
		 */
		private final int fadeOutFrames = 45;

		public PlaybackCallback(Procedure procedure, Scenario sce, boolean playAudio, int start, Drama drama, boolean skipFirst) {
			this.procedure = procedure;
			this.scenario = sce;
			this.playAudio = playAudio;
			this.startIndex = start;
			this.drama = drama;
			skipFirstCallback = skipFirst;
		}

		public PlaybackCallback(Procedure procedure, boolean playAudio, int start, Drama drama, boolean skipFirst) {
			this.procedure = procedure;
			this.playAudio = playAudio;
			this.startIndex = start;
			this.drama = drama;
			skipFirstCallback = skipFirst;
		}

		@Override
		public void onPlayEnd() {
			playbackController.stop();
			handler.post(new Runnable() {
				@Override
				public void run() {
					showPlayButton();
					if (previewListener != null) {
						previewListener.onPlaybackFinished();
					}
				}
			});
		}

		@Override
		public void onPlayStart() {
			// play audio
			handler.post(new Runnable() {
				@Override
				public void run() {
					hidePlayButton();
				}
			});
			if (playAudio) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Works on a copy, so the drama's list is untouched. The played scenario
						// replaces the entry at startIndex, or is appended when startIndex equals
						// the count.
						List<Scenario> scenarios = new ArrayList<>();
						scenarios.addAll(drama.getScenarios());
						if (scenario != null) {
							if (startIndex == scenarios.size()) {
								scenarios.add(scenario);
							} else {
								scenarios.set(startIndex, scenario);
							}
						}
						playbackController.play(drama.getAudios(), scenarios, startIndex);
					}
				});
			}

		}

		@Override
		public void onFramesChanged(List<Frame> frames, int current) {
			if (skipFirstCallback) {
				skipFirstCallback = false;
			} else {
				playbackController.setFrames(frames, current);
			}
		}

		@Override
		public void onProgress(int currentFrame, int currentPosition,
				int frameStartTime, int frameEndTime) {
			if (previewListener != null) {
				previewListener.onFrameProgress(currentFrame, currentPosition, frameStartTime, frameEndTime);
			}

			// volumn is the current frame's own video volume, and nextVolumn starts as its
			// complement, the share left for scenario audio. next is that share for the following
			// frame, or 0 on the last frame.
			Frame frame = (Frame) procedure.getFrames().get(currentFrame);
			float volumn = getVolumn(frame);
			float nextVolumn = 1.0f - volumn, next = 0.0f;
			Frame nextFrame = null;
			if (currentFrame < procedure.getFrames().size() - 1) {
				nextFrame = (Frame) procedure.getFrames().get(currentFrame + 1);
				next = 1.0f - getVolumn(nextFrame);
			}

			int fadeInFrames = this.fadeInFrames;
            int durationFrames = frame.getFrameCount();

            try {
                // With no drama audio in the cache, or a null along the way, the window becomes 0.
                // Fade-in would then need a position below 0, and fade-out a position past the
                // frame's end.
                if (com.galmelix.zhang.gles20.utils.ListUtil.isEmpty(SlideCache.INS().film().getDrama().getAudios())) {
                    fadeInFrames = 0;
                }
            } catch (NullPointerException e) {
                fadeInFrames = 0;

            }

			// Fade in: at position 5 of a 15-frame window the ratio is 5/15, a third of the video
			// volume. Scenario audio fades in too, but only on the first frame.
			if (currentPosition < fadeInFrames) {
                // fade in
				float ratio = 1.0f * currentPosition / fadeInFrames;
				volumn *= ratio;
				if (currentFrame == 0) {
					nextVolumn = ratio * nextVolumn;
				}
			} else if (durationFrames - currentPosition < fadeInFrames) {
				// fade out
				float ratio = 1.0f * (fadeInFrames - (durationFrames - currentPosition)) / fadeInFrames;
				// Fade out over the same window: with 100 frames at position 95, 5 frames remain
				// and the ratio is 10/15. Scenario audio moves two thirds of the way toward the
				// next frame's share, and video keeps one third.
				nextVolumn = (next - nextVolumn) * ratio + nextVolumn;
				volumn -= volumn * ratio;
			}

			if (frameEndTime - frameStartTime < fadeOutFrames) {
				// scale down for short frames
				float ratio = 1.0f * (frameEndTime - frameStartTime) / fadeOutFrames;
				nextVolumn *= ratio;
			}

			// 对整个scenario播音
			if (playAudio) {
				// Passes the current and next scenarios along with the number of frames left in
				// the current one.
				playbackController.updateScenarioVolume((Scenario)frame.getData(), nextVolumn,
						nextFrame == null ? null : (Scenario)nextFrame.getData(),
						frame.getFrameCount() - currentPosition);
			}

			// 对单个scenario播音(视频播音)
			if (currentPosition >= (frame.getFrameCount() - 1)) {
				// On the frame's last position the video volume is forced to 0.
				volumn = 0;
			}

			playbackController.updateVideoVolume(volumn, currentFrame);
		}

		/**
		 * Returns the user audio volume for frames whose Scenario has voice, otherwise 0. Any
		 * failure, such as data that is not a Scenario, also gives 0.
		 */
		private float getVolumn(Frame frame) {
			float ret = 0;
			if (frame != null) {
				try {
					Scenario scenario = (Scenario)frame.getData();
					Boolean hasVoice = scenario.getHasVoice();
					if (hasVoice != null && hasVoice.booleanValue()) {
						ret = scenario.getUserInput().getAudioVolume();
					}
				} catch (Exception e) {
				}
			}
			return ret;
		}
	}

	public interface PreviewBoxListener {
		public void onPlayClicked();
		public void onPauseRequested();
		public void onFrameProgress(int currentFrame, int currentPosition,
				int frameStartTime, int frameEndTime);
		public void onPlaybackFinished();
		public void onSurfaceClicked();
	}

}
