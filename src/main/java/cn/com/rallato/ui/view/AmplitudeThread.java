package cn.com.rallato.ui.view;

class AmplitudeThread extends Thread {
	final RecordButtonMsg recordButton;
	volatile boolean running;

	AmplitudeThread(RecordButtonMsg msg) {
		this.running = true;
		recordButton = msg;
	}

	public void stopRunning() {
		running = false;
	}

	@Override
	public void run() {
		// Polls every 200 ms until stopRunning is called or the recorder is gone.
		while (running) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Checked after the sleep, since a stop can arrive while sleeping.
			if (recordButton.recorder == null || !running) {
				break;
			}

			int x = recordButton.recorder.getMaxAmplitude(); // 返回自从上一次被调用后的最大振幅变化，最后一次调用必须是在录音开始之后。
			// Zero is skipped, because log(0) is negative infinity.
			if (x != 0) {
				// f = 10 * log10(x), so x = 1000 gives 30 and level 2. Steps of 4 from 26 to 42
				// map to levels 0..5.
				int f = (int) (10 * Math.log(x) / Math.log(10));
				if (f < 26) {
					recordButton.uiHandler.sendEmptyMessage(0);
				} else if (f < 30) {
					recordButton.uiHandler.sendEmptyMessage(1);
				} else if (f < 34) {
					recordButton.uiHandler.sendEmptyMessage(2);
				} else if (f < 38) {
					recordButton.uiHandler.sendEmptyMessage(3);
				} else if (f < 42) {
					recordButton.uiHandler.sendEmptyMessage(4);
				} else {
					recordButton.uiHandler.sendEmptyMessage(5);
				}
			}
		}
	}
}
