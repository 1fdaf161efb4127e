/*
 * Each job is a case of run(): kind 4 ticks a clock view, 5 auto-scrolls a list while dragging
 * near its edges, 10 applies a search query to a hadith panel, 11 updates the prayer countdown, 12
 * polls playback for the notification, and 15 animates a splash ring and then fades the overlay.
 * Repeating kinds repost this same instance, so one object is its own recurring callback and can
 * be cancelled with removeCallbacks(this). Any other kind does nothing.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.alrerex.app.DigitalClockView;
import com.alrerex.app.DragListView;
import com.alrerex.app.MainActivity;
import com.alrerex.app.PlaybackService;
import com.alrerex.app.R;

import java.util.Calendar;

/**
 * Runs one of several unrelated jobs chosen by kind. The target must be the type that kind casts
 * to, or run() throws ClassCastException. Kinds 4, 5, 11, 12 and 15 repost themselves and keep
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
         case 4: {
            DigitalClockView clock = (DigitalClockView) target;
            if (clock.isShown()) {
               clock.invalidate();
            }

            // Delays until 5 ms past the next whole second. For example, at 340 ms into a second
            // the delay is 665 ms, so the redraw lands just after the second changes. It reposts
            // even when the clock is not shown and skips only the redraw.
            clock.postDelayed(this, 1005L - System.currentTimeMillis() % 1000L);
            break;
         }
         case 5: {
            DragListView drag = (DragListView) target;
            if (drag.dragging) {
               // The edge band and the scroll step scale with density. At density 2, a touch
               // within 144 px of the top or bottom scrolls the list by 20 px per frame.
               float edgeOffset = 72.0F * drag.getResources().getDisplayMetrics().density;
               float scrollSpeed = 10.0F * drag.getResources().getDisplayMetrics().density;
               float touchY = drag.lastTouchY;
               if (touchY < edgeOffset) {
                  drag.scrollListBy((int)(-scrollSpeed));
                  // The list has moved under a stationary finger, so the drag position is
                  // recomputed after each scroll step.
                  drag.updateDragPosition();
               } else if (touchY > (float)drag.getHeight() - edgeOffset) {
                  drag.scrollListBy((int)scrollSpeed);
                  drag.updateDragPosition();
               }

               // Reposts every animation frame while dragging, even outside the edge bands, so
               // scrolling resumes as soon as the touch re-enters one; once dragging is false the
               // loop ends.
               drag.postOnAnimation(this);
            }
            break;
         }
         case 10: {
            HadithPanel panel = (HadithPanel) target;
            HadithViewHolder holder = panel.viewHolder;
            String trimmed = holder.searchField.getText().toString().trim();
            String query = ArabicNormalizer.normalize(trimmed);
            panel.query = query;
            // The search panel shows only while the normalized query is empty. A non-empty query
            // starts the index load and filters, and the count label is updated in both cases.
            holder.searchPanel.setVisibility(panel.query.isEmpty() ? View.VISIBLE : View.GONE);
            if (!panel.query.isEmpty()) {
               panel.startIndexLoad();
               panel.filterSearch();
            }

            panel.updateCountLabel();
            break;
         }
         case 11: {
            MainActivity activity = (MainActivity) target;
            Handler handler = activity.uiHandler;
            if (activity.binding != null) {
               long[] prayerTimes = activity.prayerMillis;
               long now = System.currentTimeMillis();
               // Minute and day-of-year are cached, so updateDates runs only when the day of the
               // year changes, checked once per new minute.
               int currentMinute = (int)(now / 60000L);
               if (currentMinute != activity.lastMinute) {
                  activity.lastMinute = currentMinute;
                  Calendar calendar = Calendar.getInstance();
                  calendar.setTimeInMillis(now);
                  int day = calendar.get(Calendar.DAY_OF_YEAR);
                  if (day != activity.dayOfYear) {
                     activity.dayOfYear = day;
                     activity.updateDates();
                  }
               }

               // Once tomorrowMidnight is reached, the times are recomputed instead of drawn.
               // prayerTimes must hold at least 5 entries.
               if (activity.timesReady) {
                  if (now >= activity.tomorrowMidnight) {
                     activity.refreshPrayerTimes();
                  } else {
                     // Finds the first of today's five times that is still ahead; it stays -1 when
                     // all have passed.
                     int prayerIndex = -1;

                     for(int i = 0; i < 5; ++i) {
                        if (prayerTimes[i] > now) {
                           prayerIndex = i;
                           break;
                        }
                     }

                     // If no time today is still ahead, the next one is index 0 tomorrow, at
                     // tomorrowFajrMillis.
                     boolean isTomorrow = prayerIndex < 0;
                     int nextIndex = isTomorrow ? 0 : prayerIndex;
                     long targetTime = isTomorrow ? activity.tomorrowFajrMillis : prayerTimes[prayerIndex];
                     // Row styling is redone only when the next prayer or its day changes, not on
                     // every tick.
                     if (nextIndex != activity.lastCountdownIndex || isTomorrow != activity.nextIsTomorrow) {
                        activity.lastCountdownIndex = nextIndex;
                        activity.nextIsTomorrow = isTomorrow;
                        activity.binding.pageHome.nextName.setText(activity.prayerNames[nextIndex]);
                        activity.binding.pageHome.nextTime.setText((isTomorrow ? "غدًا · " : "اليوم · ") + MainActivity.formatPrayerTime(isTomorrow ? activity.tomorrowFajrTime : activity.prayerTimes[nextIndex]));

                        for(int i = 0; i < activity.prayerRows.length; i++) {
                           PrayerRow row = activity.prayerRows[i];
                           boolean isNext = i == nextIndex;
                           // When the next is tomorrow's index 0, every other row is dimmed as
                           // passed; otherwise only the rows before the next one are dimmed.
                           boolean passedItem = isTomorrow ? i != nextIndex : i < nextIndex;

                           row.root.setBackgroundResource(isNext ? R.drawable.bg_prayer_next : 0);
                           row.nextBadge.setVisibility(isNext ? View.VISIBLE : View.GONE);
                           row.nameText.setTextColor(isNext ? Ui.accent : Ui.text);
                           row.timeText.setTextColor(isNext ? Ui.accent : Ui.text);
                           row.root.setAlpha(passedItem ? 0.55F : 1.0F);
                        }
                     }

                     // Clamped so a target already reached shows 00:00:00 rather than a negative
                     // time.
                     long remaining = Math.max(0L, targetTime - now);
                     long previousTime;
                     // The progress interval starts at the previous prayer. That is today's index
                     // 4 when the next is tomorrow; for today's index 0 it is that entry moved
                     // back by exactly 24 hours.
                     if (isTomorrow) {
                        previousTime = prayerTimes[4];
                     } else if (nextIndex > 0) {
                        previousTime = prayerTimes[nextIndex - 1];
                     } else {
                        previousTime = prayerTimes[4] - 86400000L;
                     }

                     // Math.max(1L, ...) avoids dividing by zero. For example, with the previous
                     // time at 12:00, the target at 15:00 and now at 13:30, progress is 0.5.
                     float progress = (float)(now - previousTime) / (float)Math.max(1L, targetTime - previousTime);
                     activity.binding.pageHome.clock.setProgress(progress);
                     StringBuilder builder = new StringBuilder(8);
                     // Formats remaining as HH:MM:SS with zero padding, and hours are not capped.
                     // For example, 3,725,000 ms gives 01:02:05.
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
                     activity.binding.pageHome.countdown.setText(builder);
                  }
               }

               // Removing first keeps a single pending tick. The repost happens only while binding
               // is non-null, so clearing binding stops the loop.
               handler.removeCallbacks(this);
               handler.postDelayed(this, 1005L - System.currentTimeMillis() % 1000L);
            }
            break;
         }
         case 12: {
            PlaybackService service = (PlaybackService) target;
            // Polling stops once the session is gone or playback stops, and the task must be
            // posted again to resume.
            if (service.mediaSession != null && service.playing) {
               try {
                  AudioPlayer controller = AudioPlayer.getInstance(service);
                  // A changed duration triggers a full notification rebuild under id 12; otherwise
                  // only the playback state is refreshed.
                  if (controller.getDuration() != service.duration) {
                     NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                     if (manager != null) {
                        manager.notify(12, service.buildNotification());
                     }
                  } else {
                     service.updatePlaybackState();
                  }
               } catch (Exception e) {
               }

               // Any exception from the player is swallowed, so the poll still reschedules. A
               // rebuild above has already reposted it: removing first keeps one poll pending.
               service.handler.removeCallbacks(this);
               service.handler.postDelayed(this, 4000L);
            }
            break;
         }
         case 15: {
            SplashOverlay splash = (SplashOverlay) target;
            SplashProgress ring = splash.progressView;
            if (!splash.finished) {
               // elapsed is the fraction of a 2000 ms splash; for example, 500 ms after startTime
               // gives 0.25 before interpolation.
               float elapsed = (float)(SystemClock.uptimeMillis() - splash.startTime) / 2000.0F;
               if (elapsed >= 1.0F) {
                  // Once the time is up the ring is set to full, whatever the interpolator would
                  // give.
                  ring.progress = Math.max(0.0F, Math.min(1.0F, 1.0F));
                  ring.invalidate();
                  View view = splash.overlay;
                  // finished makes the fade start once only; later runs see it set and do nothing,
                  // which ends the frame loop.
                  if (!splash.finished) {
                     splash.finished = true;
                     view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                     // Fades the overlay out over 260 ms on a hardware layer, then runs UiTask
                     // kind 13 with the splash.
                     view.animate().alpha(0.0F).setDuration(260L).withEndAction(new UiTask(13, splash)).start();
                  }
               } else {
                  float progress = Math.max(0.0F, Math.min(1.0F, SplashOverlay.INTERPOLATOR.getInterpolation(elapsed)));
                  ring.progress = progress;
                  ring.invalidate();
                  // Reposts on each animation frame until elapsed reaches 1.
                  ring.postOnAnimation(this);
               }
            }
            break;
         }
      }
   }
}
