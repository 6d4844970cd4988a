/*
 * Part of the stand-ins for Tencent location and search (see README): the places they know come
 * from a small data file (setting superapp.places, default stubs/data/places.json), and "here" is
 * the setting superapp.location ("lat,lng"; default: the first place).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {

    public static final class Place {
        public String title;
        public String address;
        public String province;
        public String city;
        public String district;
        public double lat;
        public double lng;
    }

    private Places() {
    }

    public static List<Place> all() {
        String path = System.getProperty("superapp.places", "stubs/data/places.json");
        try (Reader reader = new FileReader(path)) {
            List<Place> list = new Gson().fromJson(reader, new TypeToken<List<Place>>() { }.getType());
            return list == null ? new ArrayList<>() : list;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /** The configured position, or null when neither the setting nor the data file gives one. */
    public static double[] here() {
        String setting = System.getProperty("superapp.location");
        if (setting != null && setting.contains(",")) {
            String[] parts = setting.split(",");
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        }
        List<Place> list = all();
        return list.isEmpty() ? null : new double[]{list.get(0).lat, list.get(0).lng};
    }

    /** Places ordered by distance from (lat, lng), nearest first. */
    public static List<Place> byDistance(double lat, double lng) {
        List<Place> list = all();
        Collections.sort(list, (a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
        return list;
    }

    public static Place nearest(double lat, double lng) {
        List<Place> list = byDistance(lat, lng);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Distance in metres (equirectangular approximation, fine at city scale). */
    public static double distance(Place place, double lat, double lng) {
        double x = Math.toRadians(place.lng - lng) * Math.cos(Math.toRadians((place.lat + lat) / 2));
        double y = Math.toRadians(place.lat - lat);
        return Math.sqrt(x * x + y * y) * 6371000;
    }
}
