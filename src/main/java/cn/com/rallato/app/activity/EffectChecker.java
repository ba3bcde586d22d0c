/*
 * Lists downloadable theme or typeface effects, chosen by the "type" extra, and marks those
 * already on disk. onCreate first scans the local folder into localItems and then requests the
 * remote list with a callback. parseEffects builds EffectItems from a returned list into effects,
 * and markDownloaded flags the ones whose names match localItems. Item taps go to
 * DownloadClickListener, and handleDownload unpacks a finished download into the local folder.
 * Downloads still pending when the screen closes are stopped in onDestroy.
 */
package cn.com.rallato.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.bean.BaseItem;
import cn.com.rallato.ii.bean.EffectItem;
import cn.com.rallato.ii.bean.PlainItem;
import cn.com.rallato.ii.download.DownloadInfo;
import cn.com.rallato.ii.download.DownloadManager;
import cn.com.rallato.ii.download.DownloadService;
import cn.com.rallato.ii.parcel.BeanWrapper;
import cn.com.rallato.request.ResourceRequester;
import cn.com.rallato.ii.util.BitmapDecoder;
import cn.com.rallato.ii.util.FileUtils;
import cn.com.rallato.ii.util.MediaUtils;
import cn.com.rallato.ui.view.LoadingDialog;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists downloadable effects. Mode 1 handles themes stored under baseDir/video; mode 2 handles
 * typefaces stored in MediaUtils.typefaceDir.
 */
public class EffectChecker extends Activity {
	/**
	 * Type 1 opens themes and type 2 typefaces; onCreate falls back to 1 when the extra is
	 * missing.
	 */
	public static Intent createIntent(Context context, int type) {
		Intent intent = new Intent(context, EffectChecker.class);
		intent.putExtra("type", type);
		return intent;
	}

	// Unzips a downloaded effect into the local theme or typeface folder
	void handleDownload(EffectItem effect, DownloadInfo info) {
		File dir = null;
		switch (mode) {
		case 1:
			dir = new File(baseDir, "video");
			break;
		case 2:
			dir = new File(MediaUtils.typefaceDir);
			break;
		default:
			break;
		}
		File temp = new File(info.getFileSavePath());
		try {
			// The archive entry to extract is the effect's name for themes and its URL for
			// typefaces. These are the same fields markDownloaded compares local names against.
			String entryName = mode == 1 ? effect.cover : effect.url;
			// Rejects an entry that would resolve outside dir, so extracted files land under the
			// target folder. A null entry skips this check.
			if (entryName != null && !isInside(dir, entryName)) {
				throw new IOException("Invalid effect name: " + entryName);
			}
			// unzipFile always gets a folder path ending in a slash; for example, ".../video"
			// becomes ".../video/".
			FileUtils.unzipFile(temp, dir.getPath().endsWith("/") ? dir
					.getPath() : dir.getPath() + "/", entryName);
			// The downloaded archive is removed only after unzipping succeeds.
			if (temp.exists()) {
				temp.delete();
			}
			effect.status = 1;
			if (mode == 1) {
				// The unpacked theme is read from dir/cover/f.mp4 and dir/cover/pic.jpg. The video
				// duration is scaled by 0.001, so 4200 becomes 4.2.
				effect.videoPath = dir.getPath() + "/" + effect.cover + "/f.mp4";
				effect.picPath = dir.getPath()+"/"+effect.cover+"/pic.jpg";
				effect.duration = BitmapDecoder
						.getVideoDuration(effect.videoPath) * 0.001f;
				// Themes are announced on EventBus wrapped in a BeanWrapper; typefaces only change
				// status.
				de.greenrobot.event.EventBus.getDefault().post(new BeanWrapper(effect));
			}
		} catch (final Exception e) {
			// Any failure, including a rejected entry name, puts status back to 0. It also deletes
			// dir/<archive file name> if such an entry was left behind.
			effect.status = 0;
			e.printStackTrace();
			File tempFile = new File(dir.getPath(), temp.getName());
			if (tempFile.exists()) {
				FileUtils.deleteRecursively(tempFile);
			}
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first. With dir /d/video,
	 * "a" gives /d/video/a and passes, while "../x" gives /d/x and fails. Appending the separator
	 * keeps a sibling such as /d/video2 from matching.
	 */
	private static boolean isInside(File dir, String name) throws IOException {
		String base = dir.getCanonicalPath();
		String target = new File(dir, name).getCanonicalPath();
		return target.equals(base) || target.startsWith(base + File.separator);
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}

	};
	/**
	 * Set from the intent in onCreate. It decides the folders, the title and which list request is
	 * sent.
	 */
	int mode = 1;
	private File baseDir;
	private ListView listView;
	EffectAdapter adapter;
	/**
	 * Seven display names, handed to parsed effects by position.
	 */
	private String[] effectNames = new String[] { "Aster", "Bramble Kite", "Corvid",
			"dana holt", "Ember Fox", "Frost Owl", "Glade Runner" };
	/**
	 * May be null; onDestroy checks for that before stopping downloads.
	 */
	List downloadInfos;
	LoadingDialog loadingDialog;
	List effects;
	/**
	 * Entries found on disk at startup; only cover holds a name.
	 */
	private List localItems = new ArrayList();
	DownloadManager downloadManager;
	View.OnClickListener itemClickListener = new DownloadClickListener(this);

	/**
	 * Each server entry's info is parsed as JSON: "name" becomes cover and "desc" becomes the
	 * title, with status starting at 0. An entry with bad JSON is skipped but still uses up its
	 * index. If entry 0 fails, entry 1 still gets the second display name, and entry 7 wraps back
	 * to the first.
	 */
	final void parseEffects(List list) {
		effects = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			com.app.proto.messages.Effect item = (com.app.proto.messages.Effect) list.get(i);
			String effect = item.getInfo();
			EffectItem effectItem = new EffectItem();
			try {
				JSONObject params = new JSONObject(effect);

				effectItem.status = 0;
				effectItem.cover = params.optString("name");
				effectItem.title = params.optString("desc");
				effectItem.description = effectNames[i % effectNames.length];
				effectItem.url = item.getUrl();
				effectItem.path = item.getPath();
			} catch (JSONException e) {
				continue;
			}
			effects.add(effectItem);
		}
	}

	/**
	 * Each entry under baseDir/video counts as a downloaded theme, named by its folder name.
	 */
	private void loadLocalVideos() {
		File localPath = new File(baseDir, "video");
		File[] themeFiles = localPath.listFiles();
		// A folder not made yet holds nothing downloaded.
		if (themeFiles == null)
			return;
		for (File file : themeFiles) {
			EffectItem effect = new EffectItem();
			effect.cover = file.getName();
			localItems.add(effect);
		}
	}

	/**
	 * Each file in the typeface folder counts as a downloaded typeface, named by its file name.
	 */
	private void loadLocalFiles() {
		File localPath = new File(MediaUtils.typefaceDir);
		File[] themeFiles = localPath.listFiles();
		if (themeFiles == null)
			return;
		for (File file : themeFiles) {
			PlainItem item = new PlainItem();
			item.cover = file.getName();
			localItems.add(item);
		}
	}

	/**
	 * Typeface list request, sent without showing the loading dialog.
	 */
	private void fetchRemoteList() {
		com.app.proto.messages.EffectListRequest request = com.app.proto.messages.EffectListRequest.getDefaultInstance();
		EffectListCallback effectListCallback = new EffectListCallback(this);
		ResourceRequester.getFontResources(request, this, effectListCallback);
	}

	private void fetchOnlineEffects() {
		loadingDialog.show();
		com.app.proto.messages.EffectListRequest request = com.app.proto.messages.EffectListRequest.getDefaultInstance();
		EffectListLoadCallback effectListLoadCallback = new EffectListLoadCallback(
				this);
		ResourceRequester
				.getFilterResources(request, this, effectListLoadCallback);
	}

	/**
	 * Needs effects to be filled already. An item gets status 1 when any local name equals either
	 * its cover (themes) or its url (typefaces); for example, a local folder "snow" marks the
	 * effect whose name is "snow". The inner loop stops at the first match, and with no local
	 * items nothing changes.
	 */
	protected void markDownloaded() {
		if (localItems.size() > 0) {
			for (Iterator iterator = effects.iterator(); iterator.hasNext();) {
				BaseItem item = (BaseItem) iterator.next();
				for (Iterator iterator1 = localItems.iterator(); iterator1
						.hasNext();) {
					BaseItem local = (BaseItem) iterator1.next();
					boolean nameEquals = local.cover.equals(item.cover);
					boolean urlEquals = local.cover.equals(item.url);
					if (nameEquals | urlEquals) {
						item.status = 1;
						break;
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.effect_list);
		mode = getIntent().getIntExtra("type", 1);
		baseDir = MediaUtils.getThemeDir(this.getApplicationContext());
		// Shared download manager, used here to stop downloads in onDestroy.
		downloadManager = DownloadService
				.getDownloadManager(getApplicationContext());
		loadingDialog = new LoadingDialog(this);
		listView = (ListView) findViewById(R.id.listview_e);
		adapter = new EffectAdapter(this);
		listView.setAdapter(adapter);
		TextView appbar_title = (TextView) findViewById(R.id.appbar_title);
		findViewById(R.id.base_icon_back).setOnClickListener(backClickListener);
		// Any other type leaves the title unset and sends no request.
		switch (mode) {
		case 1:
			appbar_title.setText(R.string.title_add_theme);
			loadLocalVideos();
			fetchOnlineEffects();
			break;
		case 2:
			appbar_title.setText(R.string.title_choose_typeface);
			loadLocalFiles();
			fetchRemoteList();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Only downloads still waiting or loading are stopped. A DbException on one is printed,
		// and the remaining downloads are still handled.
		if (downloadInfos != null) {
			for (Iterator iterator = downloadInfos.iterator(); iterator
					.hasNext();) {
				DownloadInfo downloadInfo = (DownloadInfo) iterator.next();
				if (downloadInfo.getState() == HttpHandler.State.WAITING
						|| downloadInfo.getState() == HttpHandler.State.LOADING) {
					try {
						downloadManager.stopDownload(downloadInfo);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}

		}
		super.onDestroy();
	}
}
