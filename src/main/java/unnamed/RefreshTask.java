package unnamed;

import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alrerex.app.DigitalClockView;
import com.alrerex.app.DragListView;
import com.alrerex.app.MainActivity;
import com.alrerex.app.PlaybackService;
import com.alrerex.app.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.WeakHashMap;

/**
 * Runs one of several unrelated jobs chosen by kind. The target must be the type that kind casts
 * to, or run() throws ClassCastException. Kinds 0, 4, 5, 11, 12 and 15 repost themselves and keep
 * running until their own stop condition holds.
 */
public final class RefreshTask implements Runnable {
   public final int kind;
   public final Object target;

   public RefreshTask(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void run() {
      switch (kind) {
         case 0: {
            ListAutoScroller state = (ListAutoScroller) target;
            PopupListView view = state.target;
            RampScroller scroller = state.scroller;
            if (state.animating) {
               // A pending reset restarts the ramp from now. A stopTime of -1 means no stop has
               // been requested yet.
               if (state.needsReset) {
                  state.needsReset = false;
                  long startTime = scroller.startTime = AnimationUtils.currentAnimationTimeMillis();
                  scroller.stopTime = -1L;
                  scroller.lastTime = startTime;
                  scroller.stopValue = 0.5F;
               }

               // Stops once the ramp-down after a requested stop has fully elapsed, or as soon as
               // shouldAnimate() turns false. Nothing is reposted after that.
               if (scroller.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > scroller.stopTime + scroller.rampDownDuration || !state.shouldAnimate()) {
                  state.animating = false;
                  return;
               }

               // Sends one ACTION_CANCEL (action 3) to the view so it drops its own gesture
               // handling once auto-scrolling takes over. This happens only on the first frame
               // after a cancel is requested.
               if (state.needsCancel) {
                  state.needsCancel = false;
                  long uptimeMillis;
                  MotionEvent event = MotionEvent.obtain(
                     uptimeMillis = SystemClock.uptimeMillis(), uptimeMillis, 3, 0.0F, 0.0F, 0
                  );
                  view.onTouchEvent(event);
                  event.recycle();
               }

               // A lastTime of 0 means the ramp was never started, so there is no previous frame
               // to measure from.
               if (scroller.lastTime == 0L) {
                  throw new RuntimeException("Cannot compute scroll delta before calling start()");
               }

               long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
               float fraction = scroller.getValueAt(currentAnimationTimeMillis);
               long delta = currentAnimationTimeMillis - scroller.lastTime;
               scroller.lastTime = currentAnimationTimeMillis;
               // The factor 4f(1-f) peaks at 1 when f is 0.5 and is 0 at f = 0 and f = 1. Example:
               // 16 ms elapsed, f 0.5, targetVelocityY 0.5 gives 8 px.
               int deltaY = (int)((float)delta * (-4.0F * fraction * fraction + 4.0F * fraction) * scroller.targetVelocityY);
               ListScrolling.scrollListBy(state.targetList, deltaY);
               WeakHashMap animators = ViewAnimators.registry;
               // Runs again on the next animation frame while animating stays true.
               ViewPosting.postOnAnimation(view, this);
            }
            break;
         }
         case 1: {
            TargetRef sheet = (TargetRef) target;
            BottomSheetBehavior behavior = (BottomSheetBehavior)sheet.target;
            int stateCode = behavior.D;
            // Only state code 2 is reset to 0. Every other code is left unchanged.
            if (stateCode == 2 && stateCode != 0) {
               behavior.D = 0;
            }
            break;
         }
         case 2: {
            AppContext f = (AppContext) target;

            try {
               androidx.activity.a.c(f);
            } catch (IllegalStateException e) {
               String msg = e.getMessage();
               // Swallows only the "after onSaveInstanceState" failure. Any other
               // IllegalStateException is rethrown.
               if (!TextUtils.equals(msg, "Can not perform this action after onSaveInstanceState")) {
                  throw e;
               }
            }
            break;
         }
         case 3: {
            DialogHostFragment fragment = (DialogHostFragment) target;
            fragment.dismissListener.onDismiss(fragment.dialog);
            break;
         }
         case 4: {
            DigitalClockView clock = (DigitalClockView) target;
            if (clock.isShown()) {
               clock.invalidate();
            }

            // Fires about 5 ms after the next wall-clock second so the redraw shows the new
            // second. Example: now % 1000 = 300 gives a 705 ms delay.
            clock.postDelayed(this, 1005L - System.currentTimeMillis() % 1000L);
            break;
         }
         case 5: {
            DragListView drag = (DragListView) target;
            if (drag.dragging) {
               // Edge zone 72 dp, step 10 dp per frame. At density 2 that is 144 px and 20 px.
               float edgeOffset = 72.0F * drag.getResources().getDisplayMetrics().density;
               float scrollSpeed = 10.0F * drag.getResources().getDisplayMetrics().density;
               float touchY = drag.lastTouchY;
               if (touchY < edgeOffset) {
                  drag.scrollListBy((int)(-scrollSpeed));
                  drag.updateDragPosition();
               } else if (touchY > (float)drag.getHeight() - edgeOffset) {
                  drag.scrollListBy((int)scrollSpeed);
                  drag.updateDragPosition();
               }

               // Keeps polling every frame while dragging, even when the touch is outside both
               // edge zones.
               drag.postOnAnimation(this);
            }
            break;
         }
         case 6: {
            FadingDrawable drawable = (FadingDrawable) target;
            drawable.animate(true);
            drawable.invalidateSelf();
            break;
         }
         case 7: {
            PopupListView view2 = (PopupListView) target;
            view2.hoverRunnable = null;
            view2.drawableStateChanged();
            break;
         }
         case 8: {
            ScrollbarDecoration decoration = (ScrollbarDecoration) target;
            ValueAnimator animator = decoration.showHideAnimator;
            // State 1 cancels the running animator and then falls through. Both 1 and 2 fade from
            // the current value to 0 over 500 ms. Any other state does nothing.
            switch (decoration.animationState) {
               default:
                  return;
               case 1:
                  animator.cancel();
               case 2:
                  decoration.animationState = 3;
                  animator.setFloatValues(((Float)animator.getAnimatedValue()).floatValue(), 0.0F);
                  animator.setDuration(500L);
                  animator.start();
                  break;
            }
            break;
         }
         case 9: {
            RefreshableView scroll = (RefreshableView) target;
            scroll.refresh(true);
            break;
         }
         case 10: {
            SearchDialog dialog = (SearchDialog) target;
            SearchViews holder = dialog.viewHolder;
            String trimmed = ((EditText) holder.queryInput).getText().toString().trim();
            int themeId = Palette.themeId;
            String query = TextNormalizer.normalize(trimmed);
            dialog.query = query;
            ((LinearLayout) holder.emptyView).setVisibility(dialog.query.isEmpty() ? 0 : 8);
            // Loading and filtering are skipped for an empty query, but the count label is always
            // refreshed.
            if (!dialog.query.isEmpty()) {
               dialog.startIndexLoad();
               dialog.filterSearch();
            }

            dialog.updateCountLabel();
            break;
         }
         case 11: {
            MainActivity activity = (MainActivity) target;
            Handler handler = activity.uiHandler;
            if (activity.binding != null) {
               long[] prayerTimes = activity.prayerTimes;
               long now = System.currentTimeMillis();
               // Whole minutes since the epoch. The Calendar and day-of-year check run only when
               // the minute changes.
               int currentMinute = (int)(now / 60000L);
               if (currentMinute != activity.lastMinute) {
                  activity.lastMinute = currentMinute;
                  Calendar calendar = Calendar.getInstance();
                  calendar.setTimeInMillis(now);
                  int day = calendar.get(Calendar.DAY_OF_YEAR);
                  if (day != activity.dayOfYear) {
                     activity.dayOfYear = day;
                     activity.updateDateViews();
                  }
               }

               // Once timesValidUntil is reached, the times are recomputed instead of drawn.
               // prayerTimes must hold at least 5 entries.
               if (activity.timesReady) {
                  if (now >= activity.timesValidUntil) {
                     activity.updatePrayerTimes();
                  } else {
                     int prayerIndex = -1;

                     for(int i = 0; i < 5; ++i) {
                        if (prayerTimes[i] > now) {
                           prayerIndex = i;
                           break;
                        }
                     }

                     // If no time today is still ahead, the next one is index 0 tomorrow, at
                     // tomorrowFirstTime.
                     boolean isTomorrow = prayerIndex < 0;
                     int nextIndex = isTomorrow ? 0 : prayerIndex;
                     long targetTime = isTomorrow ? activity.tomorrowFirstTime : prayerTimes[prayerIndex];
                     // Header and rows are repainted only when the next index or the tomorrow flag
                     // changes.
                     if (nextIndex != activity.nextPrayerIndex || isTomorrow != activity.nextIsTomorrow) {
                        activity.nextPrayerIndex = nextIndex;
                        activity.nextIsTomorrow = isTomorrow;
                        ((TextView) activity.binding.header.nextName).setText(activity.prayerNames[nextIndex]);
                        ((TextView) activity.binding.header.nextTime).setText((isTomorrow ? "غدًا · " : "اليوم · ") + MainActivity.formatPrayerTime(isTomorrow ? activity.tomorrowDisplayTime : activity.displayTimes[nextIndex]));

                        for(int i = 0; i < activity.prayerRows.length; i++) {
                           PrayerRowViews row = activity.prayerRows[i];
                           boolean isNext = i == nextIndex;
                           // For tomorrow, every row except row 0 is dimmed. Otherwise only the
                           // rows before the next one are dimmed.
                           boolean passedItem = isTomorrow ? i != nextIndex : i < nextIndex;

                           ((LinearLayout) row.root).setBackgroundResource(isNext ? R.drawable.bg_prayer_next : 0);
                           ((TextView) row.nextBadge).setVisibility(isNext ? 0 : 8);
                           ((TextView) row.nameText).setTextColor(isNext ? Palette.accentText : Palette.primaryText);
                           ((TextView) row.timeText).setTextColor(isNext ? Palette.accentText : Palette.primaryText);
                           ((LinearLayout) row.root).setAlpha(passedItem ? 0.55F : 1.0F);
                        }
                     }

                     // Clamped so the countdown never shows a negative value.
                     long remaining = Math.max(0L, targetTime - now);
                     long previousTime;
                     if (isTomorrow) {
                        previousTime = prayerTimes[4];
                     } else if (nextIndex > 0) {
                        previousTime = prayerTimes[nextIndex - 1];
                     } else {
                        // Before the first time of the day, the previous time is taken as today's
                        // last time minus 24 h.
                        previousTime = prayerTimes[4] - 86400000L;
                     }

                     // Math.max(1, …) avoids dividing by zero when the two times coincide.
                     float progress = (float)(now - previousTime) / (float)Math.max(1L, targetTime - previousTime);
                     ((DigitalClockView) activity.binding.header.clock).setProgress(progress);
                     // Builds a zero-padded HH:MM:SS string. Example: 3,725,000 ms remaining gives
                     // "01:02:05". Hours of 100 or more print with three digits.
                     StringBuilder builder = new StringBuilder(8);
                     long hours = remaining / 3600000L;
                     if (hours < 10L) {
                        builder.append('0');
                     }

                     builder.append(hours);
                     builder.append(':');
                     long minutes = remaining % 3600000L / 60000L;
                     if (minutes < 10L) {
                        builder.append('0');
                     }

                     builder.append(minutes);
                     builder.append(':');
                     long seconds = remaining % 60000L / 1000L;
                     if (seconds < 10L) {
                        builder.append('0');
                     }

                     builder.append(seconds);
                     StringBuilder text = builder;
                     ((TextView) activity.binding.header.countdown).setText(text);
                  }
               }

               // Removing first keeps at most one tick pending. Once binding is null the loop
               // stops, because nothing is posted.
               handler.removeCallbacks(this);
               handler.postDelayed(this, 1005L - System.currentTimeMillis() % 1000L);
            }
            break;
         }
         case 12: {
            PlaybackService service = (PlaybackService) target;
            // Polls every 4 s, but only while a session exists and playback is on.
            if (service.mediaSession != null && service.playing) {
               try {
                  AudioPlayer controller = AudioPlayer.getInstance(service);
                  // A changed duration rebuilds notification 12. Otherwise only the playback state
                  // is refreshed.
                  if (controller.getDuration() != service.duration) {
                     NotificationManager manager = (NotificationManager) service.getSystemService("notification");
                     if (manager != null) {
                        manager.notify(12, service.buildNotification());
                     }
                  } else {
                     service.updatePlaybackState();
                  }
               } catch (Exception e) {
               }

               // Any exception from the player is swallowed, so the poll still reschedules.
               service.handler.postDelayed(this, 4000L);
            }
            break;
         }
         case 13: {
            AppLifecycleOwner owner = (AppLifecycleOwner) target;
            androidx.lifecycle.b registry = owner.registry;
            // ON_PAUSE is dispatched before ON_STOP. ON_STOP is sent only after a pause has been
            // recorded and no activity remains.
            if (owner.resumedCount == 0) {
               owner.pendingResume = true;
               registry.d(LifecycleEvent.ON_PAUSE);
            }

            if (owner.activityCount == 0 && owner.pendingResume) {
               registry.d(LifecycleEvent.ON_STOP);
               owner.pendingStop = true;
            }
            break;
         }
         case 14: {
            ListContainer list = (Input) target;
            ItemAnimatorBase animatorBase = list.itemAnimator;
            if (animatorBase != null) {
               FadeItemAnimator itemAnimator = (FadeItemAnimator) animatorBase;
               long duration = itemAnimator.removeDuration;
               ArrayList removals = itemAnimator.pendingRemovals;
               boolean runRemove = !removals.isEmpty();
               ArrayList changes = itemAnimator.pendingChanges;
               boolean runChange = !changes.isEmpty();
               ArrayList moves = itemAnimator.pendingMoves;
               boolean runMove = !moves.isEmpty();
               ArrayList additions = itemAnimator.pendingAdditions;
               boolean runAdd = !additions.isEmpty();
               // Removals start at once. Changes and moves wait one remove duration if removals
               // ran. Additions wait for all of these.
               if (runRemove || runChange || runAdd || runMove) {
                  int size = removals.size();
                  int index = 0;

                  while(index < size) {
                     Object item = removals.get(index);
                     index++;
                     Frame holder = (Frame)item;
                     LinearLayout view = holder.itemView;
                     ViewPropertyAnimator vpa = view.animate();
                     itemAnimator.removeAnimations.add(holder);
                     vpa.setDuration(duration).alpha(0.0F).setListener(new RemoveAnimationListener(itemAnimator, holder, vpa, view)).start();
                  }

                  removals.clear();
                  if (runChange) {
                     // The pending lists are copied before clearing, so each runner keeps its own
                     // batch.
                     ArrayList changeCopy = new ArrayList<>();
                     changeCopy.addAll(changes);
                     itemAnimator.changesList.add(changeCopy);
                     changes.clear();
                     PendingAnimationRunner changeRunner = new PendingAnimationRunner(itemAnimator, changeCopy, 0);
                     if (runRemove) {
                        // The first item's view serves only as the anchor for posting the delayed
                        // runner.
                        LinearLayout changeView = ((PendingChange)changeCopy.get(0)).holder.itemView;
                        WeakHashMap animators = ViewAnimators.registry;
                        ViewPosting.postOnAnimationDelayed(changeView, changeRunner, duration);
                     } else {
                        changeRunner.run();
                     }
                  }

                  if (runMove) {
                     ArrayList moveCopy = new ArrayList<>();
                     moveCopy.addAll(moves);
                     itemAnimator.movesList.add(moveCopy);
                     moves.clear();
                     PendingAnimationRunner moveRunner = new PendingAnimationRunner(itemAnimator, moveCopy, 1);
                     if (runRemove) {
                        LinearLayout moveView = ((PendingMove)moveCopy.get(0)).holder.itemView;
                        WeakHashMap animators = ViewAnimators.registry;
                        ViewPosting.postOnAnimationDelayed(moveView, moveRunner, duration);
                     } else {
                        moveRunner.run();
                     }
                  }

                  if (runAdd) {
                     ArrayList addCopy = new ArrayList<>();
                     addCopy.addAll(additions);
                     itemAnimator.additionsList.add(addCopy);
                     additions.clear();
                     PendingAnimationRunner addRunner = new PendingAnimationRunner(itemAnimator, addCopy, 2);
                     if (runRemove || runChange || runMove) {
                        long removeDelay = runRemove ? duration : 0L;
                        long changeDelay = runChange ? itemAnimator.changeDuration : 0L;
                        long moveDelay = runMove ? itemAnimator.moveDuration : 0L;
                        // Example: remove 120, change 250, move 200 gives an add delay of 370 ms.
                        long delay = Math.max(changeDelay, moveDelay) + removeDelay;
                        LinearLayout addView = ((Frame)addCopy.get(0)).itemView;
                        WeakHashMap animators = ViewAnimators.registry;
                        ViewPosting.postOnAnimationDelayed(addView, addRunner, delay);
                     } else {
                        addRunner.run();
                     }
                  }
               }
            }

            // Always cleared, so the next request can post this task again.
            list.animatorRunnerPosted = false;
            break;
         }
         case 15: {
            SplashController splash = (SplashController) target;
            ProgressRingView ring = splash.progressView;
            if (!splash.finished) {
               // The ring fills over 2000 ms of uptime.
               float elapsed = (float)(SystemClock.uptimeMillis() - splash.startTime) / 2000.0F;
               if (elapsed >= 1.0F) {
                  ring.progress = Math.max(0.0F, Math.min(1.0F, 1.0F));
                  ring.invalidate();
                  View view = splash.overlay;
                  // The finished flag keeps the 260 ms fade from starting twice. Layer type 2 is a
                  // hardware layer for the fade.
                  if (!splash.finished) {
                     splash.finished = true;
                     view.setLayerType(2, null);
                     view.animate().alpha(0.0F).setDuration(260L).withEndAction(new TaskRunnable2(13, splash)).start();
                  }
               } else {
                  float progress = Math.max(0.0F, Math.min(1.0F, SplashController.progressInterpolator.getInterpolation(elapsed)));
                  ring.progress = progress;
                  ring.invalidate();
                  // Reposts each frame until 2000 ms have passed.
                  ring.postOnAnimation(this);
               }
            }
            break;
         }
         case 16: {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) target;
            layoutManager.y0();
            break;
         }
         case 17: {
            Toolbar toolbar = (Toolbar) target;
            ActionMenuView menu = toolbar.a;
            // Either the menu or its presenter may be null, in which case nothing is shown.
            if (menu != null) {
               OverflowMenuPresenter presenter = menu.t;
               if (presenter != null) {
                  presenter.showOverflowMenu();
               }
            }
            break;
         }
         case 18: {
            ApiConnection connection = (ApiConnection) target;
            connection.connect();
            break;
         }
         case 19: {
            TargetRef ref = (TargetRef)target;
            ApiClient client = ((ApiConnection) ref.target).client;
            String reason = client.getClass().getName().concat(" disconnecting because it was signed out.");
            client.disconnect(reason);
            break;
         }
         case 20: {
            SignInRelay relay = (SignInRelay) target;
            relay.callbacks.onResult(new ResultStatus(4));
            break;
         }
         default: {
            CallbackHolder holder = (CallbackHolder)target;
            // The callback is read under the holder's lock. A null callback means nothing is
            // delivered.
            synchronized(holder.lock) {
               PagerHost host = (PagerHost)holder.callback;
               if (host != null) {
                  MainActivity activity = host.activity;
                  int[] icons = MainActivity.prayerIcons;
                  activity.onLocationResult(activity.lastLocation);
               }
            }
         }
      }
   }
}
