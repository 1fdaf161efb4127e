/*
 * Foreground service that enforces a focus session by covering disallowed apps with a full-screen
 * overlay until the stored end time. onStartCommand checks for a future end in FocusStore, posts
 * the ongoing notification, rebuilds the always-allowed package set and starts a single 700 ms
 * loop on the main handler. Each tick ends the session when time is up or permissions are gone,
 * finds the newest resumed app from usage events, and shows or hides the overlay to match. The
 * overlay views, confirmation deadline and current package are shared on the main thread by tick,
 * showOv and hideOv, while finish and onDestroy stop the loop and remove the overlay.
 */
package com.alrerex.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;

public class FocusService extends Service {
    Handler handler = new Handler(Looper.getMainLooper());
    View overlay; TextView sub, countdown; Button endBtn;
    /**
     * cur holds the last package seen resumed and keeps its value on ticks with no fresh event.
     * confirmUntil is the deadline for the second end tap, with 0 meaning unarmed. tickN counts
     * ticks for the notification refresh.
     */
    String cur = null; long confirmUntil = 0; int tickN=0;
    HashSet<String> fixed = new HashSet<>();
    boolean running=false;

    @Override public IBinder onBind(Intent i){ return null; }

    Notification note(){
        NotificationManager nm=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT>=26) nm.createNotificationChannel(new NotificationChannel("alrerex_focus","تركيز وقت الصلاة",NotificationManager.IMPORTANCE_LOW));
        PendingIntent pi=PendingIntent.getActivity(this,0, getPackageManager().getLaunchIntentForPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder b = Build.VERSION.SDK_INT>=26 ? new Notification.Builder(this,"alrerex_focus") : new Notification.Builder(this);
        // getIdentifier returns 0 when no ic_stat drawable exists, so a platform lock icon is used
        // instead.
        int icon = getResources().getIdentifier("ic_stat","drawable",getPackageName()); if(icon==0) icon=android.R.drawable.ic_lock_idle_lock;
        long rem=Math.max(0,FocusStore.endAt(this)-System.currentTimeMillis());
        return b.setSmallIcon(icon).setContentTitle("تركيز وقت الصلاة").setContentText("تنتهي بعد "+mmss(rem)).setContentIntent(pi).setOngoing(true).setOnlyAlertOnce(true).build();
    }
    /**
     * Minutes are not wrapped at 60: 125000 ms gives 2:05, and 3,600,000 ms gives 60:00.
     */
    static String mmss(long ms){ long s=ms/1000; return String.format(java.util.Locale.US,"%d:%02d", s/60, s%60); }
    /**
     * Calendar.HOUR is the 12-hour field, so an end at 13:05 formats as 1:05.
     */
    static String hhmm(long endMs){ java.util.Calendar c=java.util.Calendar.getInstance(); c.setTimeInMillis(endMs); int h=c.get(java.util.Calendar.HOUR),m=c.get(java.util.Calendar.MINUTE); return String.format(java.util.Locale.US,"%d:%02d",h,m); }

    @Override public int onStartCommand(Intent intent, int flags, int startId){
        // Covers a sticky restart after the session has expired or been stopped: the end is
        // cleared and the service quits without being recreated.
        if(!FocusStore.active(this)){ FocusStore.setEnd(this,0); stopSelf(); return START_NOT_STICKY; }
        try{
            // From API 34 the foreground type must be passed. If going foreground fails, the
            // service stops instead of running without its notification.
            if(Build.VERSION.SDK_INT>=34) startForeground(7711, note(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            else startForeground(7711, note());
        }catch(Exception e){ stopSelf(); return START_NOT_STICKY; }
        // Rebuilt on every start so that changes in home apps, the default dialer or enabled
        // keyboards are picked up.
        buildFixed();
        // running prevents a second loop from being posted when another start command arrives.
        if(!running){ running=true; handler.post(loop); }
        return START_STICKY;
    }

    void buildFixed(){
        // This app and the core system, settings, emergency and phone packages are always allowed.
        // Each lookup below has its own try, so one failure only drops that group.
        fixed.clear(); fixed.add(getPackageName()); fixed.add("com.android.systemui");
        fixed.add("com.android.settings"); fixed.add("com.android.emergency");
        fixed.add("com.android.phone"); fixed.add("com.android.server.telecom"); fixed.add("com.android.incallui");
        try{ // تطبيقات الشاشة الرئيسية (المُشغّلات)
            Intent li=new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            for(ResolveInfo ri:getPackageManager().queryIntentActivities(li,0)) fixed.add(ri.activityInfo.packageName);
        }catch(Exception e){}
        try{ // تطبيق الاتصال الافتراضي
            String dialer=((TelecomManager)getSystemService(Context.TELECOM_SERVICE)).getDefaultDialerPackage();
            if(dialer!=null) fixed.add(dialer);
        }catch(Exception e){}
        try{ // تطبيقات لوحة المفاتيح المفعّلة
            for(android.view.inputmethod.InputMethodInfo im:((android.view.inputmethod.InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).getEnabledInputMethodList())
                fixed.add(im.getPackageName());
        }catch(Exception e){}
    }

    /**
     * Ends once running is false. Exceptions from tick are caught so that one bad tick does not
     * break the 700 ms cycle.
     */
    Runnable loop = new Runnable(){ public void run(){ if(!running) return;
        try{ tick(); }catch(Exception e){}
        handler.postDelayed(this, 700); }};

    boolean allowed(String p){
        // An unknown foreground app is never blocked.
        if(p==null) return true;
        if(fixed.contains(p)) return true;
        String L=p.toLowerCase();
        // Substring checks on the lowercased name let variant dialer, call-screen, telecom and
        // emergency packages through.
        if(L.contains("dialer")||L.contains("incallui")||L.contains("telecom")||L.contains("emergency")) return true;
        // لوحة المفاتيح — المعرّفات المفعّلة داخلة أصلًا، هذا احتياط لغيرها
        if(L.contains("inputmethod")||L.contains("keyboard")) return true;
        if(L.contains("launcher")||L.contains("systemui")) return true; // شمل المُشغّلين المختلفين
        // The user list is split on commas and matched exactly, so with a.b,c.d the package c.d
        // passes but c does not.
        String s=FocusStore.allow(this); if(s.length()>0){ for(String x:s.split(",")) if(x.equals(p)) return true; }
        return false;
    }

    String foreground(){
        UsageStatsManager us=(UsageStatsManager)getSystemService(Context.USAGE_STATS_SERVICE);
        long now=System.currentTimeMillis();
        // Only events from the last 20 seconds are read. With none, null is returned and tick
        // keeps the previous cur.
        UsageEvents ev=us.queryEvents(now-20000, now);
        UsageEvents.Event e=new UsageEvents.Event(); String last=null; long lt=0;
        // The newest ACTIVITY_RESUMED wins, with equal timestamps going to the later event. One
        // Event object is reused for every read.
        while(ev.hasNextEvent()){ ev.getNextEvent(e); if(e.getEventType()==UsageEvents.Event.ACTIVITY_RESUMED && e.getTimeStamp()>=lt){ lt=e.getTimeStamp(); last=e.getPackageName(); } }
        return last;
    }

    void tick(){
        long rem=FocusStore.endAt(this)-System.currentTimeMillis();
        // Ends the session once the time is up or the end has been cleared by stop.
        if(rem<=0 || FocusStore.endAt(this)==0){ finish(); return; }
        if(!FocusBridge.permsOk(this)){ finish(); return; } // سُحبت الأذونات → أطفئ
        String fg=foreground(); if(fg!=null) cur=fg;
        // showOv returns at once if the overlay is already up, so calling it on every tick adds
        // the window only once.
        if(cur!=null && !allowed(cur)) showOv(rem); else hideOv();
        // تحديث العدّاد وانتهاء نافذة التأكيد بصريًا
        if(overlay!=null && countdown!=null){ countdown.setText("متبقي "+mmss(rem)); if(confirmUntil>0 && System.currentTimeMillis()>confirmUntil){ confirmUntil=0; endBtn.setText("إنهاء التركيز مبكرًا"); } }
        // Every 40th tick, about 28 s at 700 ms, the notification is reissued to refresh its
        // remaining time.
        if((++tickN)%40==0){ NotificationManager nm=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); nm.notify(7711, note()); }
    }

    void showOv(long remaining){
        if(overlay!=null) return;
        LinearLayout ll=new LinearLayout(this); ll.setOrientation(LinearLayout.VERTICAL); ll.setGravity(Gravity.CENTER); ll.setPadding(60,60,60,60); ll.setBackgroundColor(Color.parseColor("#0F2E26"));
        ll.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        TextView h=new TextView(this); h.setText("وقت الصلاة"); h.setTextColor(Color.parseColor("#E9C46A")); h.setTextSize(30); h.setGravity(Gravity.CENTER);
        sub=new TextView(this); sub.setText("\u0627\u0644\u062a\u0637\u0628\u064a\u0642\u0627\u062a \u0645\u063a\u0644\u0642\u0629 \u0645\u0624\u0642\u062a\u064b\u0627. \u0635\u0644\u0650\u0651 \u0648\u0627\u0631\u062c\u0639 \u0625\u0644\u064a\u0647\u0627 \u0628\u0639\u062f \u0642\u0644\u064a\u0644\u060c \u062a\u0642\u0628\u0651\u0644 \u0627\u0644\u0644\u0647."); sub.setTextColor(Color.WHITE); sub.setTextSize(17); sub.setGravity(Gravity.CENTER); sub.setPadding(0,30,0,30);
        countdown=new TextView(this); countdown.setTextColor(Color.parseColor("#9FD8C0")); countdown.setTextSize(38); countdown.setGravity(Gravity.CENTER); countdown.setText("متبقي "+mmss(remaining)); countdown.setPadding(0,10,0,50);
        Button back=new Button(this); back.setText("العودة إلى أثر");
        // Setting cur to this app, which is always allowed, keeps the next tick from re-showing
        // the overlay before a new resume event arrives.
        back.setOnClickListener(v->{ Intent i=getPackageManager().getLaunchIntentForPackage(getPackageName()); i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); startActivity(i); cur=getPackageName(); hideOv(); });
        endBtn=new Button(this); endBtn.setText("إنهاء التركيز مبكرًا");
        // Two-tap end: the first tap arms a 5-second window, and a second tap inside it clears the
        // end, cancels the alarm and finishes. tick resets the label when the window lapses.
        endBtn.setOnClickListener(v->{ long t=System.currentTimeMillis(); if(confirmUntil>t){ FocusStore.setEnd(this,0); FocusAlarm.cancelEnd(this); finish(); } else { confirmUntil=t+5000; endBtn.setText("اضغط مرة أخرى خلال ٥ ثوانٍ للتأكيد"); } });
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-1,-2); lp.setMargins(0,10,0,10);
        ll.addView(h); ll.addView(sub); ll.addView(countdown); ll.addView(back,lp); ll.addView(endBtn,lp);
        int type = Build.VERSION.SDK_INT>=26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // Full screen and not focusable, so it takes no key input but still catches touches. It is
        // drawn opaque.
        WindowManager.LayoutParams p=new WindowManager.LayoutParams(-1,-1,type,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS|WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.OPAQUE);
        // If adding fails, overlay stays null and the next tick tries again.
        try{ ((WindowManager)getSystemService(WINDOW_SERVICE)).addView(ll,p); overlay=ll; }catch(Exception e){ overlay=null; }
    }
    /**
     * Resetting confirmUntil makes a newly shown overlay start unarmed.
     */
    void hideOv(){ if(overlay==null) return; try{ ((WindowManager)getSystemService(WINDOW_SERVICE)).removeView(overlay);}catch(Exception e){} overlay=null; countdown=null; confirmUntil=0; }
    /**
     * Unlike onDestroy, this clears the stored end and removes the notification.
     */
    void finish(){ running=false; handler.removeCallbacksAndMessages(null); hideOv(); FocusStore.setEnd(this,0); stopForeground(true); stopSelf(); }
    /**
     * Leaves the stored end in place, so a sticky restart can resume a session the system killed.
     */
    @Override public void onDestroy(){ running=false; handler.removeCallbacksAndMessages(null); hideOv(); super.onDestroy(); }
}
