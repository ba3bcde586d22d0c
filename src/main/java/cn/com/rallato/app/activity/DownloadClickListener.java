/*
 * Handles a click on an effect's action button. It marks the effect as downloading, updates the
 * button and its sibling progress ring, and starts a download through the checker's
 * downloadManager. The returned DownloadInfo is kept in the checker's downloadInfos list, and an
 * EffectDownloadCallback built with the effect and the progress view receives the download's
 * progress.
 */
package cn.com.rallato.app.activity;

import android.view.View;
import android.widget.Button;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.bean.EffectItem;
import cn.com.rallato.ii.download.DownloadInfo;
import cn.com.rallato.ii.util.MediaUtils;
import cn.com.rallato.ii.util.StringUtils;
import cn.com.rallato.ui.view.RoundProgress;

import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;

class DownloadClickListener implements View.OnClickListener {
	final EffectChecker checker;

	DownloadClickListener(EffectChecker checker){
		this.checker = checker;
	}

	@Override
	public void onClick(View v) {
		// Only views tagged with an EffectItem start a download; EffectAdapter sets each button's
		// tag to its row's item.
		if (v.getTag() != null && (v.getTag() instanceof EffectItem)) {
			Button actionButton = (Button) v;
			EffectItem effect = (EffectItem) v.getTag();
			View parent = (View) v.getParent();
			RoundProgress progressView = (RoundProgress) parent
					.findViewById(R.id.roundProgressBar);

			String path = StringUtils
					.joinPath("http://img.mediahost.example:80/", effect.url);

			// EffectAdapter draws status 3 as a disabled downloading button, so the button stays
			// locked when the row is rebound.
			effect.status = 3;
			progressView.setProgress(1);
			actionButton.setText(R.string.downloading);
			actionButton.setEnabled(false);
			try {
				// The list is created on the first download.
				if (this.checker.downloadInfos == null)
					this.checker.downloadInfos = new ArrayList();
				DownloadInfo info = this.checker.downloadManager.download(path,
						effect.cover, MediaUtils.downloadDir + effect.url,
						true, false, new EffectDownloadCallback(this, effect, progressView));

				this.checker.downloadInfos.add(info);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}
}
