/*
 * Asks a server for pending reminders about the rooms that KhBridge saved under alrerex_kh, and
 * shows one notification per reminder. It sends up to ten rooms, each reduced to code, mid and
 * tok, in a JSON POST, then reads the items array from a 200 response. Any failure, from bad
 * stored JSON to a network error, is swallowed and nothing is shown.
 */
package com.alrerex.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

// يسأل الخادم عن تذكيرات معلّقة لغرف الختمة ويعرضها إشعارات
public class KhPoll {
    /**
     * Endpoint that receives the reduced room list.
     */
    static final String URL_PENDING = "https://sync.example/api/kh/pending";

    public static void run(Context ctx){
        try{
            SharedPreferences sp = ctx.getSharedPreferences("alrerex_kh", Context.MODE_PRIVATE);
            String roomsJson = sp.getString("rooms", "[]");
            JSONArray rooms = new JSONArray(roomsJson);
            // With no saved rooms, no request is made.
            if(rooms.length() == 0) return;

            // ابعث فقط (code, mid, tok) — 10 غرف على الأكثر
            JSONArray send = new JSONArray();
            for(int i=0; i<rooms.length() && i<10; i++){
                JSONObject r = rooms.getJSONObject(i);
                JSONObject o = new JSONObject();
                o.put("code", r.optString("code"));
                o.put("mid",  r.optString("mid"));
                o.put("tok",  r.optString("tok"));
                send.put(o);
            }
            JSONObject body = new JSONObject();
            body.put("rooms", send);

            HttpURLConnection c = (HttpURLConnection)new URL(URL_PENDING).openConnection();
            c.setConnectTimeout(10000); c.setReadTimeout(15000);
            c.setRequestMethod("POST"); c.setDoOutput(true);
            c.setRequestProperty("content-type","application/json");
            OutputStream os = c.getOutputStream(); os.write(body.toString().getBytes("UTF-8")); os.close();
            // Any status other than 200 ends the run without notifying.
            if(c.getResponseCode() != 200) { c.disconnect(); return; }
            StringBuilder sb = new StringBuilder(); String line;
            try (BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream(),"UTF-8"))) {
                while((line=br.readLine())!=null) sb.append(line);
            } finally { c.disconnect(); }

            JSONObject resp = new JSONObject(sb.toString());
            JSONArray items = resp.optJSONArray("items");
            // A response without an items array shows nothing.
            if(items == null) return;

            // إشعار لكل تذكير معلّق
            for(int i=0; i<items.length(); i++){
                JSONObject it = items.getJSONObject(i);
                String from = it.optString("from", "");
                String room = it.optString("room", "");
                String title = "تذكير لطيف من " + from;
                String text = "وردك اليوم في ختمة «" + room + "» لسه ما اتعلمش. علّم لما تخلص.";
                // Ids fall in a 500-wide band starting at 9300: an id hashing to 1234 gets 9534.
                // Equal reminder ids always map to the same notification id.
                int id = 9300 + (Math.abs(it.optString("id").hashCode()) % 500);
                AlrerexAlarms.notifyNow(ctx, "news", title, text, id);
            }
        }catch(Throwable t){}
    }
}
