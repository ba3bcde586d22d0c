/*
 * The four press states that recordState moves through while recording.
 */
package cn.com.rallato.app.activity;

// 录制状态
public enum PressState {
    IDLE(1), PRESS(2), CANCEL(3), SUCCESS(4);
    private PressState(int code) {
        this.code = code;
    }

    private int code;
}
