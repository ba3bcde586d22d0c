/*
 * Shows a new TipsDialogFragment with the tag tipsDialog through the activity's support fragment
 * manager. Each run adds a fresh dialog instance.
 */
package cn.com.rallato.app.activity;

import cn.com.rallato.app.fragment.TipsDialogFragment;

// 显示提示对话框Runnable
class ShowTipsRunnable implements Runnable {
    final MainActivity activity;

    ShowTipsRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        TipsDialogFragment tipsFragment = new TipsDialogFragment();
        tipsFragment.show(activity.getSupportFragmentManager(), "tipsDialog");
    }
}
