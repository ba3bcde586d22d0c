/*
 * Creator installed as SavedFrames.CREATOR. It builds each instance with the default constructor
 * and fills it through readFromParcel, and it gets arrays from newSavedFramesArray.
 */
package cn.com.rallato.ii.bean;

import android.os.Parcel;
import android.os.Parcelable;

class SavedFramesCreator implements Parcelable.Creator {
    @Override
    public SavedFrames createFromParcel(Parcel in) {
        return createSavedFrames(in);
    }

    public SavedFrames createSavedFrames(Parcel in) {
        SavedFrames frames = new SavedFrames();
        frames.readFromParcel(in);
        return frames;
    }

    @Override
    public SavedFrames[] newArray(int size) {
        return newSavedFramesArray(size);
    }

    public SavedFrames[] newSavedFramesArray(int size) {
        return new SavedFrames[size];
    }

}
