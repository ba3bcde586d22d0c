/*
 * Progress callback that ignores every update; createTempGroup passes it while the merged group
 * avatar is produced.
 */
package cn.com.rallato.groupavatar;

import cn.com.rallato.ii.callback.ProgressCallback;

class NullProgressCallback implements ProgressCallback {

  final ImManager facade;

  NullProgressCallback(ImManager facade) {
      this.facade = facade;
  }

  @Override
  public void onProgress(long progressValue, long maxValue, String key) {

  }
}
