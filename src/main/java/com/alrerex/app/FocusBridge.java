/*
 * Exposes focus-mode controls to a WebView page as a JavaScript interface and holds static helpers
 * that FocusService also calls. Starting a session clamps its length, stores the end time in
 * FocusStore, schedules the end alarm and then launches FocusService, which stops itself unless a
 * future end is stored. Image picking saves the activity's WebView in a static weak reference so
 * that deliver can later pass the chosen path to the page's window.axBgPicked callback. Allow-list
 * and auto-schedule settings are written to FocusStore's preferences.
 */
package com.alrerex.app;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FocusBridge {
    final Activity a;
    public FocusBridge(Activity a){ this.a=a; }

    static WeakReference<WebView> webViewRef;

    /**
     * Usage access counts as granted when the app-op is allowed. In the default mode it falls back
     * to the PACKAGE_USAGE_STATS permission check, and any exception counts as not granted.
     */
    static boolean usageOk(Context c){
        try{
            AppOpsManager ao=(AppOpsManager)c.getSystemService(Context.APP_OPS_SERVICE);
            int m=ao.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), c.getPackageName());
            if(m==AppOpsManager.MODE_DEFAULT) return c.checkCallingOrSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS)==PackageManager.PERMISSION_GRANTED;
            return m==AppOpsManager.MODE_ALLOWED;
        }catch(Exception e){ return false; }
    }
    static boolean overlayOk(Context c){ return Settings.canDrawOverlays(c); }
    static boolean permsOk(Context c){ return usageOk(c)&&overlayOk(c); }
    // تشغيل الخدمة في المقدّمة (دعم كل الإصدارات)
    static void launch(Context ctx){
        Intent i=new Intent(ctx, FocusService.class);
        if(Build.VERSION.SDK_INT>=26) ctx.startForegroundService(i); else ctx.startService(i);
    }
    // جدولة النهاية وتشغيل الخدمة
    static void begin(Context ctx, int minutes){
        // Clamped to 1..720 minutes, so 0 becomes 1 and 1000 becomes 720. The end is computed in
        // long: 30 gives now plus 1,800,000 ms.
        int m=Math.max(1,Math.min(minutes,720));
        long end=System.currentTimeMillis()+m*60000L;
        // The end must be stored before launch, because FocusService quits at once when FocusStore
        // reports no future end.
        FocusStore.setEnd(ctx,end); FocusAlarm.scheduleEnd(ctx,end); launch(ctx);
    }

    /**
     * Depth-first search that returns the first WebView met in child order, or null.
     */
    static WebView findWv(View v){
        if(v instanceof WebView) return (WebView)v;
        if(v instanceof ViewGroup){ ViewGroup g=(ViewGroup)v; for(int j=0;j<g.getChildCount();j++){ WebView r=findWv(g.getChildAt(j)); if(r!=null) return r;} }
        return null;
    }
    // يُسلّم القيمة المختارة للصفحة عبر window.axBgPicked
    static void deliver(String path){
        try{
            // Does nothing when pickImage never ran or the WebView has been collected.
            final WebView wv=webViewRef==null?null:webViewRef.get(); if(wv==null) return;
            // JSONObject.quote escapes the path into a JS string literal, and the && guard skips
            // the call when the page defines no axBgPicked.
            String js="window.axBgPicked&&window.axBgPicked("+JSONObject.quote(path)+")";
            wv.post(new Runnable(){ public void run(){ wv.evaluateJavascript(js,null);} });
        }catch(Throwable t){}
    }

    @JavascriptInterface public void pickImage(){
        // Bridge calls arrive off the UI thread, so the view lookup and activity start are moved
        // onto it. Any failure is swallowed.
        a.runOnUiThread(new Runnable(){ @Override public void run(){
            try{
                webViewRef=new WeakReference<>(findWv(a.findViewById(android.R.id.content)));
                a.startActivity(new Intent(a, PickActivity.class));
            }catch(Exception e){}
        }});
    }

    @JavascriptInterface public int version(){ return 2; }
    @JavascriptInterface public boolean usageOk(){ return usageOk(a); }
    @JavascriptInterface public boolean overlayOk(){ return overlayOk(a); }

    @JavascriptInterface public void askUsage(){ a.runOnUiThread(()->{ try{ a.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)); }catch(Exception e){} }); }
    @JavascriptInterface public void askOverlay(){ a.runOnUiThread(()->{ try{ a.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:"+a.getPackageName()))); }catch(Exception e){} }); }
    @JavascriptInterface public void askBattery(){ a.runOnUiThread(()->{ try{ a.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)); }catch(Exception e){} }); }

    @JavascriptInterface public boolean start(int minutes){
        // Returns false without storing anything when usage access or overlay permission is
        // missing.
        if(!permsOk(a)) return false;
        begin(a,minutes); return true;
    }

    @JavascriptInterface public void stop(){
        // Clearing the end first means a late alarm or a restarted service finds no active
        // session.
        FocusStore.setEnd(a,0); FocusAlarm.cancelEnd(a);
        a.stopService(new Intent(a, FocusService.class));
    }

    /**
     * Reports 0 once the stored end has passed, rather than the stale timestamp.
     */
    @JavascriptInterface public long endAt(){ return FocusStore.active(a)?FocusStore.endAt(a):0; }
    @JavascriptInterface public String allow(){ return FocusStore.allow(a); }
    /**
     * Null is stored as empty, which FocusService.allowed treats as no extra apps. Otherwise it is
     * a comma-separated package list matched exactly.
     */
    @JavascriptInterface public void setAllow(String s){ FocusStore.sp(a).edit().putString("allow", s==null?"":s).apply(); }

    // التطبيقات القابلة للتشغيل (عدا هذا التطبيق) كمصفوفة JSON
    @JavascriptInterface public String apps(){
        JSONArray arr=new JSONArray();
        try{
            android.content.pm.PackageManager pm=a.getPackageManager();
            List<ResolveInfo> ris=pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),0);
            java.util.HashSet<String> seen=new java.util.HashSet<>();
            for(ResolveInfo ri:ris){
                String p=ri.activityInfo.packageName;
                if(p.equals(a.getPackageName())) continue;
                // One package can expose several launcher activities. The set keeps only the
                // first, so each package appears once.
                if(!seen.add(p)) continue;
                // Each entry is {p: package, l: label}. An exception ends the scan and returns
                // what was collected so far.
                JSONObject o=new JSONObject(); o.put("p",p); o.put("l",String.valueOf(ri.loadLabel(pm)));
                arr.put(o);
            }
        }catch(Exception e){}
        return arr.toString();
    }

    // جدولة ذاتية
    @JavascriptInterface public void setAuto(boolean on,int minutes,String schedJson){
        // Minutes get the same 1..720 clamp as begin, and a null schedule is stored as an empty
        // JSON array before FocusAlarm.scheduleNext runs.
        FocusStore.sp(a).edit().putBoolean("auto",on).putInt("autoMin",Math.max(1,Math.min(minutes,720)))
            .putString("sched", schedJson==null?"[]":schedJson).apply();
        FocusAlarm.scheduleNext(a);
    }
    @JavascriptInterface public String auto(){
        // Defaults to off and 15 minutes when nothing is stored.
        try{ JSONObject o=new JSONObject(); o.put("on",FocusStore.sp(a).getBoolean("auto",false)); o.put("min",FocusStore.sp(a).getInt("autoMin",15)); return o.toString(); }catch(Exception e){ return "{}"; }
    }
}
