/*
 * Wraps the registration activity's showFace call in a Runnable so it can be posted or passed
 * wherever a Runnable is expected.
 */
package cn.com.rallato.app.activity;

/**
 * Calls the activity's showFace when it is posted or run.
 */
class ShowFaceRunnable implements Runnable {
    final RegisterNamePasswordActivity activity;

    ShowFaceRunnable(RegisterNamePasswordActivity registernamepasswordactivity) {
        activity = registernamepasswordactivity;
    }

    @Override
    public void run() {
        activity.showFace();
    }
}
