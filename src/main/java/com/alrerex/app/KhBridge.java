package com.alrerex.app;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;

// جسر يحفظ غرف الختمة القادمة من الصفحة
public class KhBridge {
    private final Context ctx;
    /**
     * The application context keeps a saved bridge from holding on to the activity.
     */
    public KhBridge(Activity a){ ctx = a.getApplicationContext(); }

    // الصفحة تحفظ غرفها هنا
    @JavascriptInterface
    public void save(String rooms){
        try{
            // Input over 20,000 characters, or input that does not parse as a JSON array, is
            // dropped and the old value kept.
            if(rooms == null || rooms.length() > 20000) return;
            // تحقّق أنه JSON صالح قبل التخزين
            new JSONArray(rooms);
            ctx.getSharedPreferences("alrerex_kh", Context.MODE_PRIVATE)
               .edit().putString("rooms", rooms).apply();
        }catch(Throwable t){}
    }
}
