package cn.com.rallato.app.activity;

/**
 * Calls the activity's showFace when it is posted or run.
 */
class RegisterStepRunnable implements Runnable {
    final RegisterNamePasswordActivity activity;

    RegisterStepRunnable(RegisterNamePasswordActivity registernamepasswordactivity) {
        activity = registernamepasswordactivity;
    }

    @Override
    public void run() {
        activity.showFace();
    }
}
