/*
 * Shows a countdown badge: the remaining seconds over a black disc, ringed by a progress circle,
 * which turns into a close icon when the count ends. setCountdown sets the counts and starts
 * either a one-shot delay timer or a repeating one-second timer. Timer threads only post message
 * codes, and onTick advances the counts and text on the handler's thread. At the end, listeners
 * get onFinished, and the first click after that sends onClick.
 */
package com.brarotra.sdk.internal.common.ads.progress;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarotra.sdk.internal.utils.DeviceUtils;
import com.brarotra.sdk.internal.utils.DimensionUtils;
import com.brarotra.sdk.internal.common.graphics.icons.CloseIconFactory;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class CountdownView extends FrameLayout{
  private CircleProgressView progressView;

  /**
   * Timer tasks run on background threads, so they only post codes here; this handler is bound to
   * the looper of the thread that built the view, runs onTick there, and holds the view only
   * weakly.
   */
  WeakHandler handler = new WeakHandler(this);
  private Timer secondTimer;
  private Timer delayTimer;


  int totalCount = 3;
  private int finishedCount = 0;
  /**
   * The ring position, which can run one step ahead of finishedCount because the start delay also
   * counts as a step of the ring.
   */
  private int progressValue = 0;

  private Animator showAnimator;

  private Animator hideAnimator;

  private DotView dot;
  private ImageView icon;

  private TextView counter;

  /**
   * Insertion-ordered set: listeners are notified in the order they were added, and adding the
   * same one twice has no effect.
   */
  private Set<CountdownListener> listeners = new LinkedHashSet<>();
  private int padding;
  private int circleSize;

  private static class WeakHandler extends Handler {

    private final WeakReference<CountdownView> ownerRef;

    public WeakHandler(CountdownView owner) {
      this.ownerRef = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg){
      CountdownView owner = ownerRef.get();
      if (owner != null) {
        owner.onTick(msg);
      }
    }
  }

  /**
   * what 0 means the start delay elapsed: advance one step and begin per-second ticks. what 1
   * means one second passed. A tick arriving after the end stops the timer and is otherwise
   * ignored.
   */
  private void onTick(Message msg) {
    if(!isFinished()){
      switch(msg.what){
        case 0:
          progressValue++;
          updateText(true);

          startTicking();
          break;
        case 1:
          finishedCount++;
          progressValue++;
          updateText(true);
          // With totalCount 3 and finished 0, this runs on the third one-second tick, and the
          // number is then replaced by the close icon.
          if(finishedCount == totalCount){
            cancelTicking();
            notifyFinished();

            icon.setVisibility(VISIBLE);
            counter.setVisibility(INVISIBLE);
            showIcon();
          }
          break;
      }
    }else{
      // Messages still queued after the end land here; cancelTicking acts only if a timer remains.
      cancelTicking();
    }
  }

  private boolean isFinished() {
    return finishedCount >= totalCount ;
  }

  public CountdownView(Context context) {
    super(context);
    init(context);
  }

  public void setGravityPadding(int gravity){
    // Pads only the edges named in gravity, so Gravity.TOP | Gravity.RIGHT pads top and right;
    // NO_GRAVITY falls back to top and left, as init does.
    int left = (gravity & Gravity.LEFT) == Gravity.LEFT ? padding : 0;
    int right = (gravity & Gravity.RIGHT) == Gravity.RIGHT ? padding : 0;
    int top = (gravity & Gravity.TOP) == Gravity.TOP ? padding : 0;
    int bottom = (gravity & Gravity.BOTTOM) == Gravity.BOTTOM ? padding : 0;
    if(gravity == Gravity.NO_GRAVITY){
      left = top = padding;
    }
    setPadding(left, top, right, bottom);
  }

  private void init(Context context) {
    padding = DimensionUtils.dpToPx(4, context);
    circleSize = DimensionUtils.dpToPx(32, context);
    setPadding(padding, padding, 0, 0);

    // Children draw in the order added, so the ring sits above the dot, number and icon. The dot
    // and ring take the top-left corner inside the padding, while the number and icon are
    // centered.
    dot = new DotView(context);
    // filled circle
    dot.setType(1);
    dot.setColor(Color.BLACK);
    addView(dot, circleSize, circleSize);

    counter = new TextView(context);
    counter.setTextColor(Color.WHITE);
    int textSize = DimensionUtils.dpToPx(14, context);
    counter.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    addView(counter, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    LayoutParams params = (LayoutParams) counter.getLayoutParams();
    params.gravity = Gravity.CENTER;

    icon = new ImageView(context);
    icon.setImageBitmap(CloseIconFactory.createCloseIcon(context));
    int iconSize = DimensionUtils.dpToPx(16, context);
    addView(icon, iconSize, iconSize);
    params = (LayoutParams) icon.getLayoutParams();
    params.gravity = Gravity.CENTER;

    progressView = new CircleProgressView(context);
    progressView.setColor(Color.WHITE);
    progressView.setStrokeWidth(DimensionUtils.dpToPxFloat(2.5F, context));
    addView(progressView, circleSize, circleSize);

    setOnClickListener(new OnClickListener() {
      // Kept in the listener itself, so notifyClick fires at most once for the life of this view,
      // and only once the countdown has finished; earlier clicks are ignored.
      boolean clicked;
      @Override public void onClick(View v) {
        if(isFinished() && !clicked){
          clicked = true;
          notifyClick();
        }
      }
    });
  }

  private void updateText(boolean animate){
    boolean needAnimate = animate && DeviceUtils.isAnimationSupported();
    // Shows the remaining seconds, clamped at zero if finishedCount passes totalCount.
    int val = totalCount - finishedCount;
    if(val < 0)
      val = 0;
    counter.setText(String.format(Locale.US, "%d", val));

    if(needAnimate){
      fadeOutCounter();
      progressView.setProgressWithAnimation(progressValue);
    }else{
      progressView.setProgress(progressValue);
    }
  }

  private void startDelayed(int delay){
    // Both timers are cancelled first so that a restart never leaves an old timer posting messages
    // into the new countdown.
    cancelDelay();
    cancelTicking();

    updateText(false);
    icon.setVisibility(INVISIBLE);
    delayTimer = new Timer();
    delayTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // One shot: message 0 arrives after delay ms and makes onTick advance the ring one step
        // and start the per-second timer.
        handler.sendEmptyMessage(0);
      }
    }, delay);
  }

  private void cancelDelay() {
    if(delayTimer != null){
      delayTimer.cancel();
      delayTimer.purge();
      delayTimer = null;
    }
  }

  private void startTicking(){
    cancelTicking();

    updateText(false);
    icon.setVisibility(INVISIBLE);
    secondTimer = new Timer();
    // Repeats message 1 every 1000 ms, the first one second after scheduling.
    secondTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        handler.sendEmptyMessage(1);
      }
    }, 1000, 1000);
  }

  public void cancelTicking(){
    if(secondTimer != null){
      secondTimer.cancel();
      secondTimer.purge();
      secondTimer = null;
    }
  }

  public void addListener(CountdownListener listener){
    listeners.add(listener);
  }

  public void notifyClick() {
    for (CountdownListener listener : listeners) {
      listener.onClick();
    }
  }

  public void notifyFinished(){
    for (CountdownListener listener : listeners) {
      listener.onFinished();
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void cancelShowAnimation(){
    if (showAnimator != null) {
      showAnimator.cancel();
      showAnimator = null;
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void showIcon(){
    // Without animation support, the icon stays as onTick left it: visible at full size.
    if(DeviceUtils.isAnimationSupported()) {
      icon.setVisibility(VISIBLE);

      cancelShowAnimation();
      showAnimator = scaleInAnimation(icon);
      showAnimator.start();
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void cancelHideAnimation(){
    if (hideAnimator != null) {
      hideAnimator.cancel();
      hideAnimator = null;
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void fadeOutCounter(){
    if(DeviceUtils.isAnimationSupported()) {
      cancelHideAnimation();
      hideAnimator = scaleOutAnimation(counter);
      hideAnimator.start();
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private AnimatorSet scaleInAnimation( View view ) {
    AnimatorSet result = new AnimatorSet();

    ObjectAnimator sx = ObjectAnimator
        .ofFloat( view, "scaleX", 0.3F, 1.0F )
        .setDuration( 300 );//ms
    sx.setInterpolator(new DecelerateInterpolator());

    ObjectAnimator sy = ObjectAnimator
        .ofFloat( view, "scaleY", 0.3F, 1.0F )
        .setDuration( 300 );//ms
    sy.setInterpolator(new DecelerateInterpolator());

    ObjectAnimator a = ObjectAnimator
        .ofFloat( view, "alpha", 0, 1.0F )
        .setDuration( 300 );//ms

    result.play( sx ).with( sy ).with( a );
    return result;
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private AnimatorSet scaleOutAnimation( View view ) {
    AnimatorSet result = new AnimatorSet();

    // Shrinks and fades the counter to 0.3 over one second; each tick's updateText(true) replays
    // this on the new number.
    ObjectAnimator sx = ObjectAnimator.ofFloat( view, "scaleX", 1.0F, 0.3F )
        .setDuration( 1000 );//ms

    ObjectAnimator sy = ObjectAnimator.ofFloat( view, "scaleY", 1.0F, 0.3F )
        .setDuration( 1000 );//ms

    ObjectAnimator a = ObjectAnimator.ofFloat( view, "alpha", 1.0F, 0.3F )
        .setDuration( 1000 );//ms
    a.setInterpolator(new DecelerateInterpolator());

    result.play( sx ).with( sy ).with( a );
    return result;
  }

  /**
   * A delay of -1 means no start step: the ring max is total and progress equals finished. Any
   * other delay gives the ring one extra step. With total 3, finished 0 and delay 2000, max is 4;
   * the delay moves progress to 1, and the three ticks move it to 2, 3 and 4 while the number
   * counts 3, 2, 1, 0. A resumed countdown with finished above 0 skips the delay and starts
   * progress at finished + 1.
   */
  public void setCountdown(int total, int finished, int delay){
    this.totalCount = total;
    boolean needDelay = false;
    if(delay == -1){
      progressView.setMax(totalCount);
      this.finishedCount = finished;
      progressValue = finished;
    }else{
      progressView.setMax(totalCount + 1);
      if(finished == 0){
        this.finishedCount = 0;
        progressValue = 0;
        needDelay = true;
      }else{
        this.finishedCount = finished;
        progressValue = finished + 1;
      }
    }
    if(needDelay){
      startDelayed(delay);
    }else{
      startTicking();
    }
  }
}
