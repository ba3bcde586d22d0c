/*
 * Names the four states a record-button press moves through, each built with its own number.
 */
package cn.com.rallato.app.activity;

/**
 * Record-button press states. The numeric code is stored but never read in this enum.
 */
public enum RecorderActivityPressState
{    
    PRESS(1), LOOSEN(2), CHANGE(3), SUCCESS(4);

    private int code;
    private RecorderActivityPressState(int code)
    {
        this.code = code;
    }
}
