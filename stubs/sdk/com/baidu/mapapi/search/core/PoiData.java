// Part of the Baidu search stand-in (no such class in the SDK): the places of pois.tsv, the lookups over them, and delivery of answers on the main looper.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PoiData {

    private static final String FILE = "/com/baidu/mapapi/search/pois.tsv";
    private static List<PoiInfo> places;

    private PoiData() {
    }

    /** Every place of the data file, read once. Lines: city, name, address, lat, lng (tab separated; '#' starts a comment). */
    public static synchronized List<PoiInfo> all() {
        if (places == null) {
            List<PoiInfo> list = new ArrayList<PoiInfo>();
            InputStream in = PoiData.class.getResourceAsStream(FILE);
            if (in == null) {
                throw new IllegalStateException("missing " + FILE + " on the class path");
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] cols = line.split("\t");
                    if (cols.length < 5) {
                        continue;
                    }
                    PoiInfo poi = new PoiInfo();
                    poi.city = cols[0].trim();
                    poi.name = cols[1].trim();
                    poi.address = cols[2].trim();
                    poi.location = new LatLng(Double.parseDouble(cols[3].trim()), Double.parseDouble(cols[4].trim()));
                    list.add(poi);
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + FILE, e);
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    /** "上海", "上海市" and " 上海市 " name the same city. */
    public static boolean sameCity(String a, String b) {
        return a != null && b != null && !cityKey(a).isEmpty() && cityKey(a).equals(cityKey(b));
    }

    private static String cityKey(String city) {
        String key = city.trim();
        if (key.endsWith("市") && key.length() > 1) {
            key = key.substring(0, key.length() - 1);
        }
        return key;
    }

    public static List<PoiInfo> inCity(String city) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        for (PoiInfo poi : all()) {
            if (sameCity(poi.city, city)) {
                found.add(poi);
            }
        }
        return found;
    }

    /**
     * A keyword matches a place when its name or address contains it, or when the keyword is a
     * district or street found in the address followed by a word found in the name or address
     * ("浦东新区" + "机场" finds 浦东国际机场).
     */
    public static boolean matches(PoiInfo poi, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return false;
        }
        String key = keyword.trim();
        if (poi.name.contains(key) || poi.address.contains(key)) {
            return true;
        }
        for (int i = 2; i <= key.length() - 2; i++) {
            String head = key.substring(0, i);
            String tail = key.substring(i);
            if (poi.address.contains(head) && (poi.name.contains(tail) || poi.address.contains(tail))) {
                return true;
            }
        }
        return false;
    }

    /** Length of the longest common substring of a and b. */
    public static int overlap(String a, String b) {
        if (a == null || b == null) {
            return 0;
        }
        int best = 0;
        int[] prev = new int[b.length() + 1];
        for (int i = 1; i <= a.length(); i++) {
            int[] cur = new int[b.length() + 1];
            for (int j = 1; j <= b.length(); j++) {
                if (a.charAt(i - 1) == b.charAt(j - 1)) {
                    cur[j] = prev[j - 1] + 1;
                    best = Math.max(best, cur[j]);
                }
            }
            prev = cur;
        }
        return best;
    }

    /** Great-circle distance in metres (haversine, earth radius 6371 km). */
    public static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000.0 * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /** Search answers reach their listeners through the main looper, as from a server reply. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
