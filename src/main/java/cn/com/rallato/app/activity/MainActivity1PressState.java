/*
 * Four-step state of the record press, held in MainActivity1.pressState and moved by
 * updateRecordState and MainActivity1Handler.
 */
package cn.com.rallato.app.activity;

/**
 * 按键状态
 */
public enum MainActivity1PressState {
    /**
     * 按下状态
     */
    PRESS(1),
    /**
     * 松开状态
     */
    LOOSEN(2),
    /**
     * 变换状态
     */
    CHANGE(3),
    /**
     * 成功状态
     */
    SUCCESS(4);

    /**
     * PRESS has code 1 but ordinal 0, so the two differ.
     */
    private int value = 0;

    private MainActivity1PressState(int value) {
        this.value = value;
    }

}
