/*
 * Click handler that closes the EffectChecker screen by calling finish on any click.
 */
package cn.com.rallato.app.activity;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final EffectChecker checker;
	
	CloseClickListener(EffectChecker checker){
		this.checker = checker;
	}
	@Override
	public void onClick(View v) {
		this.checker.finish();
	}
}
