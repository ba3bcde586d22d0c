/*
 * A serializable map label whose own title and text fields back the Label getters. Each new
 * instance is placed at a random location, and its rank is kept as a string that is parsed only
 * when asked for.
 */
package cn.com.rallato.ii.bean;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;
import java.util.Random;

public class GeoItem extends Label implements Serializable {
    public String title;
    public String note;
    public String text;
    public String iconUrl;
    public int level;
    public String rank="0";
    public int sizeIndex;
    public int colorIndex;
    public String subtitle;
    public int orderIndex;

    public LatLng location;
    public boolean selected;
    public int sortOrder;

    public GeoItem() {
        randomizeLocation();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getText() {
        return text;
    }

    /**
     * Picks a point on a 0.01 grid, because nextInt(20) gives 0 to 19: latitude runs from 39.96 to
     * 40.15 and longitude from 116.43 to 116.62. For example, 7 and 12 give (40.03, 116.55).
     */
    void randomizeLocation() {
        Random rand = new Random();
        double latitude = 39.9600 + rand.nextInt(20) / 100.0;
        double longitude = 116.4300 + rand.nextInt(20) / 100.0;
        location = new LatLng(latitude, longitude);
    }

    /**
     * Returns 0 when rank does not parse, so both "abc" and a null rank yield 0 after the stack
     * trace is printed.
     */
    public int getRankValue(){
        int i = 0;
        try {
            i = Integer.parseInt(rank);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return i;
    }
}
