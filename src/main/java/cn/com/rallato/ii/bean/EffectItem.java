/*
 * Plain data holder extending BaseItem, filling its title and path; the fields are public and set
 * directly by callers.
 */
package cn.com.rallato.ii.bean;

/**
 * An effect or a music entry: its title with an icon or a picture, and the file it stands for.
 * Effect clips carry their f.mp4 in videoPath and their length in seconds.
 */
public class EffectItem extends BaseItem {
    public int iconRes;
    public String videoPath;
    public String picPath;
    public float duration;

    public EffectItem() {
    }

    /**
     * Leaves videoPath, picPath and duration at their defaults.
     */
    public EffectItem(int iconRes, String title, String path) {
        this.iconRes = iconRes;
        this.title = title;
        this.path = path;
    }
}
