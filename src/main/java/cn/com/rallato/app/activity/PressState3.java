package cn.com.rallato.app.activity;

/**
 * Record-button press states. The numeric code is stored but never read in this enum.
 */
public enum PressState3
{    
    PRESS(1), LOOSEN(2), CHANGE(3), SUCCESS(4);

    private int code;
    private PressState3(int code)
    {
        this.code = code;
    }
}
