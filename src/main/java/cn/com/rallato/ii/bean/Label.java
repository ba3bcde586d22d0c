/*
 * Base label: getTitle returns null and getText returns the private text. GeoItem overrides both
 * getters with its own fields.
 */
package cn.com.rallato.ii.bean;

public class Label {
    private int count;
    private String text;

    public String getTitle() {
        return null;
    }

    public String getText(){
        return text;
    }

    public int getCount() {
        return count;
    }
}
