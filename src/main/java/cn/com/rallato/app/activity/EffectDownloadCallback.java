/*
 * Reflects one effect download in its list entry. The callbacks write item.status and the
 * RoundProgress view, and each state change asks owner.checker's adapter to redraw. The item and
 * its ring are fixed at construction, so each download needs its own callback. A finished download
 * is handed to owner.checker.handleDownload before the redraw.
 */
package cn.com.rallato.app.activity;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.bean.EffectItem;
import cn.com.rallato.ii.download.DownloadInfo;
import cn.com.rallato.ii.util.ToastUtil;
import cn.com.rallato.ui.view.RoundProgress;

import com.lidroid.xutils.exception.HttpException;

class EffectDownloadCallback implements cn.com.rallato.ii.download.DownloadCallback {
	/**
	 * The list entry whose status the adapter displays. Changes to it show only after
	 * notifyDataSetChanged.
	 */
	private final EffectItem item;
	private final RoundProgress progressView;
	final DownloadClickListener owner;
	
	EffectDownloadCallback(DownloadClickListener owner, EffectItem item, RoundProgress progressView){
		this.owner = owner;
		this.item = item;
		this.progressView = progressView;
	}
	@Override
	public void onLoading(long total, long current,
			DownloadInfo downloadInfo) {
		// Long sizes are cast to int, so values above Integer.MAX_VALUE wrap.
		this.progressView.setMax((int) total);
		this.progressView.setProgress((int) current);
	}

	@Override
	public void onStart(DownloadInfo downloadInfo) {
		// Started shows the progress ring (status 2) until failure resets status to 0 or success
		// hands the item to handleDownload.
		this.item.status = 2;
		if (owner.checker.adapter != null)
			owner.checker.adapter.notifyDataSetChanged();
	}

	@Override
	public void onFailure(HttpException httpException, String message,
			DownloadInfo downloadInfo) {
		// The toast is shown only when an adapter exists.
		this.item.status = 0;
		if (owner.checker.adapter != null) {
			ToastUtil.show(owner.checker, R.string.download_error);
			owner.checker.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSuccess(DownloadInfo downloadInfo) {
		// handleDownload runs first, so the adapter redraws with whatever it did to the item.
		owner.checker.handleDownload(item, downloadInfo);
		if (owner.checker.adapter != null)
			owner.checker.adapter.notifyDataSetChanged();
	}

	@Override
	public void onCancelled(DownloadInfo downloadInfo) {
		// Status 2 makes the adapter show the progress ring.
		this.item.status = 2;
		this.owner.checker.adapter.notifyDataSetChanged();
	}
}
