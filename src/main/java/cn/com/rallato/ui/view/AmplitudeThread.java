/*
 * Polls the recorder of a RecordButtonMsg every 200 ms and turns its peak amplitude into a level
 * from 0 to 5. Each level goes as an empty message to that object's uiHandler, until stopRunning
 * clears the flag or the recorder becomes null.
 */
package cn.com.rallato.ui.view;

class AmplitudeThread extends Thread {
	final RecordButtonMsg recordButton;
	/**
	 * volatile so that a stopRunning call from another thread is seen by the loop.
	 */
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
		while (running) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (recordButton.recorder == null || !running) {
				break;
			}

			int amplitude = recordButton.recorder.getMaxAmplitude(); // 返回自从上一次被调用后的最大振幅变化，最后一次调用必须是在录音开始之后。
			// Skipping zero also avoids taking the log of zero.
			if (amplitude != 0) {
				// db = 10 * log10(amplitude), so 1000 gives 30 and level 2. Steps of 4 from 26 to 42
				// map to levels 0..5.
				int db = (int) (10 * Math.log(amplitude) / Math.log(10));
				if (db < 26) {
					recordButton.uiHandler.sendEmptyMessage(0);
				} else if (db < 30) {
					recordButton.uiHandler.sendEmptyMessage(1);
				} else if (db < 34) {
					recordButton.uiHandler.sendEmptyMessage(2);
				} else if (db < 38) {
					recordButton.uiHandler.sendEmptyMessage(3);
				} else if (db < 42) {
					recordButton.uiHandler.sendEmptyMessage(4);
				} else {
					recordButton.uiHandler.sendEmptyMessage(5);
				}
			}
		}
	}
}
