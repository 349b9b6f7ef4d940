// Part of the server stand-in (stubs/server): the home entries, programmes, plans and latest version
// read from data.json.
package com.renrorex.fs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Catalog {
    final JsonObject latestVersion;
    final JsonArray home;
    final JsonArray vip;
    private final List<Programme> programmes = new ArrayList<>();

    static final class Programme {
        int id, type, number;
        String title;
        boolean free, pulled;
    }

    Catalog(Reader data) {
        JsonObject root = new JsonParser().parse(data).getAsJsonObject();
        latestVersion = root.getAsJsonObject("latestVersion");
        home = root.getAsJsonArray("home");
        vip = root.getAsJsonArray("vip");
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("programmes").entrySet()) {
            JsonObject t = e.getValue().getAsJsonObject();
            for (int n = 1; n <= t.get("count").getAsInt(); n++) {
                Programme p = new Programme();
                p.type = Integer.parseInt(e.getKey());
                p.number = n;
                p.id = p.type * 100 + n;
                p.title = t.get("title").getAsString() + " " + n;
                p.free = contains(t.getAsJsonArray("free"), n);
                p.pulled = contains(t.getAsJsonArray("pulled"), n);
                programmes.add(p);
            }
        }
    }

    private static boolean contains(JsonArray a, int n) {
        for (JsonElement e : a) if (e.getAsInt() == n) return true;
        return false;
    }

    /** The programmes of a type that are on offer, in order. */
    List<Programme> listed(int type) {
        List<Programme> list = new ArrayList<>();
        for (Programme p : programmes) if (p.type == type && !p.pulled) list.add(p);
        return list;
    }

    Programme byId(int id) {
        for (Programme p : programmes) if (p.id == id) return p;
        return null;
    }

    JsonObject plan(long id) {
        for (JsonElement e : vip) if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        return null;
    }

    /** A list item, or with details the fields of the details page too. */
    Map<String, Object> item(Programme p, String mediaHost, int isFree, boolean details) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", p.id);
        m.put("title", p.title);
        m.put("subTitle", "Episode " + p.number);
        m.put("descr", p.title + ": a recording of about three seconds, episode " + p.number + ".");
        m.put("isFree", isFree);
        m.put("playImg", mediaHost + "img-" + p.type + ".png");
        m.put("showImg", mediaHost + "img-" + p.type + ".png");
        int seconds = Media.seconds(Media.wav(p.id, false));
        m.put("voiceTime", String.format("%02d:%02d", seconds / 60, seconds % 60));
        m.put("voice", mediaHost + "voice-" + p.id + ".wav");
        if (details) {
            m.put("video", mediaHost + "video-" + p.id + ".wav");
            m.put("voiceShare", "https://share.example/voice/" + p.id);
            m.put("videoShare", "https://share.example/video/" + p.id);
            m.put("videoSize", Media.wav(p.id, true).length / 1024 + "KB");
        }
        return m;
    }

    /** Compares dotted versions number by number: "1.0.10" is after "1.0.4". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
