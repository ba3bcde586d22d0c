/*
 * A parcelable frame buffer with a timestamp, length and label. SavedFramesCreator rebuilds it
 * through the default constructor and readFromParcel, which reads the fields in the same order
 * writeToParcel writes them.
 */
package cn.com.rallato.ii.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SavedFrames implements android.os.Parcelable {
    public static final Parcelable.Creator CREATOR = new SavedFramesCreator();
    public byte[] data = null;
    long timestamp = 0;
    String label = null;
    int length = 0;
    public boolean keyFrame = false;

    public SavedFrames() {
        length = 0;
        data = new byte[0];
        timestamp = 0;
        label = null;
    }

    /**
     * length follows the array and is 0 for a null array; label stays null.
     */
    public SavedFrames(byte[] data, boolean keyFrame, long timestamp) {
        this.data = data;
        this.length = data != null ? data.length : 0;
        this.timestamp = timestamp;
        this.keyFrame = keyFrame;
    }

    final void readFromParcel(Parcel in) {
        timestamp = in.readLong();
        length = in.readInt();
        // createByteArray gives the array back as writeByteArray wrote it, null included.
        data = in.createByteArray();
        label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * keyFrame is not written, so a frame read back from a Parcel has keyFrame false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeInt(length);
        dest.writeByteArray(data);
        dest.writeString(label);
    }

}
