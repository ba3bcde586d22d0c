/*
 * Two control states, START with code 1 and PAUSE with code 2, each storing its code.
 */
package cn.com.rallato.app.activity;

/**
 * 控制状态
 */
public enum ControlState {

    START(1),//开始状态
    PAUSE(2);//暂停状态

    private int value = 0;

    private ControlState(int value) {
        this.value = value;
    }


}
