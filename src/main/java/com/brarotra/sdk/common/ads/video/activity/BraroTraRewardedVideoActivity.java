/*
 * Plays a cached rewarded video full screen over a black overlay with a mute toggle and a progress
 * indicator, then reveals an HTML ad view underneath when playback completes. start() passes the
 * ad data as a parcelable inside a bundle extra. onCreate builds the views, picks the first listed
 * video found in the cache and starts playback. If no cached file exists or an error occurs, it
 * reports and finishes. onPrepared takes each new MediaPlayer, reapplies the mute state and reads
 * the duration once. The play position is saved in onPause, sought back in onResume, and playback
 * restarts when that seek completes.
 */
package com.brarotra.sdk.common.ads.video.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.brarotra.sdk.common.ads.interstitial.activity.BraroTraActivity;
import com.brarotra.sdk.common.ads.interstitial.activity.IBraroTraActivityListener;
import com.brarotra.sdk.internal.common.InternalBaseActivity;
import com.brarotra.sdk.internal.common.graphics.icons.MuteIconProvider;
import com.brarotra.sdk.internal.common.graphics.icons.SoundIconProvider;
import com.brarotra.sdk.internal.common.ads.view.AdViewController;
import com.brarotra.sdk.internal.common.ads.progress.MuteImageView;
import com.brarotra.sdk.internal.utils.DeviceUtils;
import com.brarotra.sdk.internal.core.cache.CacheStore;
import com.brarotra.sdk.internal.server.request.impl.data.ad.video.brarotra.BraroTraRewardedVideoAdData;
import com.brarotra.sdk.internal.server.request.impl.data.ad.video.brarotra.VideoData;

import java.io.File;
import java.util.List;

public class BraroTraRewardedVideoActivity extends InternalBaseActivity {
  /**
   * The extra key is built from BraroTraActivity's class name, not this class's name.
   */
  private static final String EXTRA_PREFIX = BraroTraActivity.class.getName();
  /**
   * One key names both the bundle extra on the intent and the parcelable inside that bundle;
   * onCreate reads both with it.
   */
  public static final String EXTRA_REWARDED_VIDEO_DATA = EXTRA_PREFIX + ".rewarded_video_data";


  VideoView videoView;
  FrameLayout rootLayout;
  RelativeLayout overlayLayout;
  RelativeLayout adContainer;
  MuteImageView muteButton;
  Bitmap volumeOnIcon;
  Bitmap volumeOffIcon;
  MediaPlayer mediaPlayer;
  private BraroTraRewardedVideoAdData adData;
  private Animator fadeAnimator;

  /**
   * Survives player replacement because onPrepared reapplies it to each new player.
   */
  boolean soundEnabled = true;
  /**
   * Length in milliseconds, read only on the first prepare.
   */
  int duration = 0;
  /**
   * Milliseconds; saved in onPause and restored with seekTo in onResume.
   */
  int position = 0;
  /**
   * Once true, onPause and onResume stop saving and seeking the video.
   */
  boolean completed = false;
  /**
   * onPrepared runs again whenever the player is recreated. This flag keeps the duration read and
   * progress setup to the first run.
   */
  boolean firstPrepare = true;

  public static void start(Context from, BraroTraRewardedVideoAdData ad, IBraroTraActivityListener listener) {
    final Intent intent = new Intent(from, BraroTraRewardedVideoActivity.class);
    Bundle bundle = new Bundle();
    bundle.putParcelable(EXTRA_REWARDED_VIDEO_DATA, ad);
    intent.putExtra(EXTRA_REWARDED_VIDEO_DATA, bundle);
    launch(from, intent, listener);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The activity must be started through start(). Without the bundle extra, getBundleExtra
    // returns null and this line throws.
    adData = getIntent().getBundleExtra(EXTRA_REWARDED_VIDEO_DATA)
        .<BraroTraRewardedVideoAdData>getParcelable(EXTRA_REWARDED_VIDEO_DATA);
    adViewController = new AdViewController(this, adData.html, adData.openInBrowser,
        new AdViewCallback());
    videoView = new VideoView(this);
    rootLayout = new FrameLayout(this);
    overlayLayout = new RelativeLayout(this);
    overlayLayout.setBackgroundColor(Color.BLACK);
    adContainer = new RelativeLayout(this);
    rootLayout.addView(adContainer, FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);
    // Added after adContainer, so the overlay draws on top of the ad view in the FrameLayout.
    rootLayout.addView(overlayLayout, FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);
    containerLayout.addView(rootLayout);
    // Hidden until the first onPrepared knows the duration.
    containerLayout.setProgressVisible(false);
    final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    adContainer.addView(adViewController.getView(), layoutParams);
    adContainer.setVisibility(View.GONE);

    RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    videoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    videoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    // Full width and vertically centred, so the video is letterboxed on the black overlay.
    videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    overlayLayout.addView(videoView, videoParams);

    RelativeLayout.LayoutParams muteParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Only the bottom rule is set, so the button sits at the bottom left.
    muteParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    muteButton = new MuteImageView(this);
    volumeOnIcon = SoundIconProvider.getBitmap(this);
    volumeOffIcon = MuteIconProvider.getBitmap(this);
    muteButton.setImageBitmap(volumeOnIcon);
    overlayLayout.addView(muteButton, muteParams);
    muteButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The player exists only after onPrepared, so taps before that are ignored.
        if (mediaPlayer != null) {
          soundEnabled = !soundEnabled;
          updateVolume();
        }
      }
    });
    initLayout();
    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        // The stored player lets mute taps act on it, and updateVolume reapplies the current
        // soundEnabled state to it.
        mediaPlayer = mp;
        updateVolume();
        if (firstPrepare) {
          firstPrepare = false;
          duration = videoView.getDuration();
          containerLayout.setProgressVisible(true);
          updateProgress();
        }

        // Set on every prepare because the player may be new. After onResume's seekTo, playback
        // restarts only through this listener.
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
          @Override
          public void onSeekComplete(MediaPlayer mp) {
            // The position is read again after the seek, so progress shows where playback actually
            // resumed.
            position = videoView.getCurrentPosition();
            videoView.start();
            updateProgress();
          }
        });
      }
    });
    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        completed = true;
        // The ad view is made visible before the fade starts, so it shows through as the overlay
        // fades out.
        adContainer.setVisibility(View.VISIBLE);
        fadeOutOverlay();
        onVideoCompleted();
      }
    });
    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {
        onVideoError();
        finish();
        // Handled: the video view shows no error dialog, whose button would report completion.
        return true;
      }
    });
    try {
      String videoPath = getCachedVideoPath();
      // Null when the ad lists no videos or none of them is cached. The activity then closes
      // without playing.
      if (videoPath == null) {
        onVideoNotFound();
        finish();
        return;
      }

      videoView.setVideoPath(videoPath);
      videoView.start();
    } catch (Exception e) {
      e.printStackTrace();
      // Failures from setting the path or starting playback are reported as a video error, and the
      // activity closes.
      onVideoError();
      finish();
    }
    setContentView(containerLayout);
  }

  /**
   * Needs a non-null mediaPlayer; the click guard and onPrepared are the only callers. A volume of
   * 1F per channel is full volume and 0F is silence.
   */
  private void updateVolume() {
    if (soundEnabled) {
      mediaPlayer.setVolume(1F, 1F);
      muteButton.setImageBitmap(volumeOnIcon);
    } else {
      mediaPlayer.setVolume(0F, 0F);
      muteButton.setImageBitmap(volumeOffIcon);
    }
  }

  private void updateProgress() {
    // Integer division turns milliseconds into whole seconds: a duration of 30500 becomes 30 and a
    // position of 12999 becomes 12. A duration under 1000 ms becomes 0, and the next line passes 1
    // instead, so the total is never zero.
    int totalDuration = duration / 1000;
    int roundedPosition = position / 1000;

    containerLayout.setProgress(totalDuration <= 0 ? 1 : totalDuration, roundedPosition, Color.WHITE);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void cancelFadeAnimation() {
    if (fadeAnimator != null) {
      fadeAnimator.cancel();
      fadeAnimator = null;
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void fadeOutOverlay() {
    // Animator exists only from Honeycomb on; older devices hide the overlay at once.
    if (DeviceUtils.isHoneycombOrLater()) {
      // Cancelling any fade already running keeps a single animator on the overlay.
      cancelFadeAnimation();
      AnimatorSet animatorSet = createFadeAnimator(overlayLayout);
      animatorSet.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
          // Once alpha reaches 0, GONE takes the transparent overlay out of layout so it no longer
          // covers the ad view.
          overlayLayout.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
      });
      fadeAnimator = animatorSet;
      animatorSet.start();
    } else {
      overlayLayout.setVisibility(View.GONE);
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private AnimatorSet createFadeAnimator(View view) {
    AnimatorSet animatorSet = new AnimatorSet();
    // Fades alpha from 1 to 0 over 500 ms.
    animatorSet.play(ObjectAnimator.ofFloat(view, "alpha", 1F, 0F).setDuration(500));
    return animatorSet;
  }

  @Override
  protected void onPause() {
    super.onPause();
    // After completion the video view is no longer paused or sought.
    if (!completed) {
      // Saved before pausing; onResume seeks back to this point.
      position = videoView.getCurrentPosition();
      if (videoView.isPlaying()) {
        videoView.pause();
      }
    }
    containerLayout.pauseProgress();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // The video view releases its player when the activity leaves the screen. Taps on the mute
    // button are ignored until onPrepared hands over the next player.
    mediaPlayer = null;
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (!completed && videoView != null) {
      // This only seeks; playback resumes in the seek-complete listener.
      videoView.seekTo(position);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    try {
      AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
      if (am != null) {
        am.abandonAudioFocus(null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the first video in list order whose cached file exists, or null when the list is null
   * or nothing is cached.
   */
  private String getCachedVideoPath() {
    List<VideoData> videoDatas = adData.videos;
    if (videoDatas != null) {
      for (VideoData data : videoDatas) {
        File file = CacheStore.getCachedFile(data.url, this);
        if (file != null && file.exists()) {
          return file.getAbsolutePath();
        }
      }
    }
    return null;
  }
}
