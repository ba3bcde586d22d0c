/*
 * A parcelable reference to an image file. Only the type code and the path cross a Parcel, and the
 * selected flag stays local to each instance. deleteFile removes the file at the path from disk.
 */
package cn.com.rallato.ii.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class ImageItem implements Parcelable {

    /**
     * Reads type and path in the order writeToParcel writes them; selected comes back false.
     */
    public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            ImageItem item = new ImageItem();
            item.type = in.readInt();
            item.path = in.readString();
            return item;
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    /**
     * No setter exists for this field, so it stays 0 unless it is restored from a Parcel.
     */
    private int type = 0;
    private String path = null;

    public boolean selected = false;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Deletes the file only if it exists, and ignores the boolean that delete returns, so a failed
     * delete goes unreported.
     */
    public void deleteFile(){
        File file = new File(path);
        if(file != null && file.exists())
            file.delete();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.path);
    }

}
