/*
 * Shows a bar of share targets (WeChat timeline, WeChat chat, Qzone, Weibo) and sends the page
 * described by the launching intent to the one the user taps. onCreate detects the installed
 * clients, creates the SDK clients, binds the buttons and reads title, content, url and image from
 * a ShareInfo extra or plain extras. When a "shareto" extra names a target, onCreate simulates
 * that click. onClick builds shareText, then each target first tries a bitmap already on disk or a
 * video frame; failing that it has BitmapUtils load a 120x120 image, whose callback classes resume
 * the share, or it falls back to the app icon.
 */
package cn.com.rallato.ii.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.util.BitmapDecoder;
import cn.com.rallato.ii.util.ImageLoaderHolder;
import cn.com.rallato.ii.util.MediaUtils;
import cn.com.rallato.ii.util.StatHelper;
import cn.com.rallato.ii.util.ToastUtil;

import com.lidroid.xutils.BitmapUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 分享界面
 */
public class ShareActivity extends Activity implements OnClickListener,
		IWeiboHandler.Response {
	private LinearLayout shareBar;
	private LinearLayout wxTimelineButton;
	private LinearLayout weiboButton;
	private LinearLayout wxSessionButton;
	private LinearLayout qzoneButton;
	private String title;
	private String content;
	private String url;
	private String imageUrl;
	/**
	 * Holds the ShareInfo flag or the "flag" extra. Values 1 and 2 make onClick share the title,
	 * and 2 also gives WeChat chat messages a title; flag 5 hides the button bar.
	 */
	private int shareType;
	private boolean isAudio = false;
	private ShareInfo shareInfo;
	private IWXAPI wxApi;

	private BitmapUtils bitmapUtils;
	private boolean isBrand;

	private ImageView weiboIcon;
	private ImageView wxTimelineIcon;
	private ImageView wxSessionIcon;
	private ImageView qzoneIcon;
	private Tencent tencentApi;
	private String logTag = "ShareActivityNew";
	private List packageNames;
	private List installedApps;
	/**
	 * Set in onCreate when the Weibo client package is installed. It is package-private so
	 * WeiboThumbCallback can read it.
	 */
	boolean hasWeiboClient = false;
	private boolean hasQq = false;
	/**
	 * Rebuilt by onClick on every tap and read by the WeChat timeline, Weibo and chooser paths. It
	 * stays null until the first onClick.
	 */
	private String shareText;
	IWeiboShareAPI weiboApi;
	/**
	 * Static, so the icon is decoded once and kept across activity instances.
	 */
	private static Bitmap defaultBitmap;
	private PackageManager packageManager;
	private Iterator appIterator;
	private String iconPath;

	/**
	 * Sends url to the WeChat timeline as a webpage, with shareText as both title and description
	 * and the bitmap as its PNG thumbnail. onClick must have set shareText first, and the bitmap
	 * is recycled, so callers must not reuse it.
	 */
	void shareWebpageToTimeline(Bitmap bitmap) {
		WXWebpageObject webpage = new WXWebpageObject();

		// Rewrites the url field itself, so url must be non-null here. For example, "p.html#top"
		// becomes "p.htmlPOUND_SIGNtop", and a second call changes nothing because no '#' is left.
		url = url.replace("#", "POUND_SIGN");
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.mediaObject = webpage;
		// Keeps the first 150 chars; a 200-char text keeps indices 0 to 149.
		if (shareText.length() > 150) {
			shareText = shareText.substring(0, 150);
		}
		msg.title = shareText;
		msg.description = shareText;

		// The thumbnail is encoded before the version check, so the bitmap is recycled even when
		// nothing is sent.
		msg.thumbData = toPngBytes(bitmap, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Clients reporting a support level below this constant get a warning toast instead of a
		// request, and the activity stays open.
		if (wxApi.getWXAppSupportAPI() < 0x21020001) {
			ToastUtil.show(this, getResources().getString(R.string.wx_warnning));
		} else {
			req.transaction = buildTransactionId("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
			this.finish();

		}

	}

	/**
	 * Appends the current epoch millis to the prefix: "webpage" at millis 12345 gives
	 * "webpage12345". A null prefix yields just the millis.
	 */
	private String buildTransactionId(String values) {
		if (values == null) {
			return String.valueOf(System.currentTimeMillis());
		}

		return new StringBuilder(values).append(System.currentTimeMillis())
				.toString();
	}

	/**
	 * 获取ShareInfo，初始化title,content,imageUrl,url,isAudio,isBrand,shareType。设置被分享按钮
	 */
	private void loadShareExtras() {
		Intent shareIntent = getIntent();
		shareInfo = (ShareInfo) shareIntent
				.getSerializableExtra("shareInfo");
		// The source is chosen once. When a ShareInfo exists, every field comes from it, even a
		// null one, and plain extras are never consulted.
		boolean hasShareInfo = (shareInfo != null);
		if (hasShareInfo) {
			title = shareInfo.getTitle();
		} else {
			title = shareIntent
					.getStringExtra("title");
		}
		// After this, title is never empty; a missing title falls back to the app_share string.
		if (title == null || TextUtils.isEmpty(title)) {
			title = getResources().getString(R.string.app_share);
		}
		if (hasShareInfo) {
			content = shareInfo.getContent();
		} else {
			content = shareIntent
					.getStringExtra("content");
		}
		// Normalizes content to "" so later concatenations never produce the text "null".
		if (TextUtils.isEmpty(content)) {
			content = "";
		}
		if (hasShareInfo) {
			imageUrl = shareInfo.getImageUrl();
		} else {
			imageUrl = shareIntent
					.getStringExtra("imageUrl");
		}
		// url gets no default, and every share path calls url.replace, so the launcher must supply
		// one.
		if (hasShareInfo) {
			url = shareInfo.getUrl();
		} else {
			url = shareIntent.getStringExtra("url");
		}
		if (hasShareInfo) {
			isAudio = shareInfo.isAudio();
		} else {
			isAudio = shareIntent.getBooleanExtra("isAudio", false);
		}
		if (hasShareInfo) {
			// True only for flag 4, and forced back to false when ShareInfo.isBrand is set.
			isBrand = (shareInfo.getFlag() == 4);
			if (shareInfo.isBrand()) {
				isBrand = false;
			}
		} else {
			isBrand = shareIntent.getBooleanExtra("isBrand", false);
		}
		if (hasShareInfo) {
			shareType = shareInfo.getFlag();
		} else {
			shareType = shareIntent.getIntExtra("flag", 0);
		}
		// Flag 5 hides the whole button bar; this works only because bindViews has already bound
		// shareBar.
		if (hasShareInfo && shareInfo.getFlag() == 5) {
			shareBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends url to a WeChat chat. Only shareType 2 gets a title (the title field); other types
	 * send an empty title. The description is content, with an audio tag when isAudio, and both
	 * are cut to 150 chars. There is no client version check here, the bitmap is recycled by
	 * toPngBytes, and the activity always finishes.
	 */
	void shareWebpageToSession(Bitmap bitmap) {

		String shareTitle = "";
		if (this.shareType == 2) {

			shareTitle = title;
		}
		String description;
		if (this.isAudio) {
			// For example, content "Song" becomes "Song[" plus the audio string plus "]".
			description = content + "[" + getResources().getString(R.string.audio) + "]";
		} else {
			description = this.content;
		}
		String shorttitle = shareTitle;
		String shortdescription = description;
		if ((shorttitle).length() > 150) {
			shorttitle = shorttitle.substring(0, 150);
		}
		if ((shortdescription).length() > 150) {
			shortdescription = shortdescription.substring(0, 150);
		}
		WXWebpageObject webpage = new WXWebpageObject();

		url = url.replace("#", "POUND_SIGN");
		webpage.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.mediaObject = webpage;
		msg.title = shorttitle;
		msg.description = shortdescription;

		msg.thumbData = toPngBytes(bitmap, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransactionId("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
		this.finish();
	}

	/**
	 * 绑定操作，初始化分享按钮
	 */
	private void bindViews() {
		shareBar = (LinearLayout) findViewById(R.id.share_bar);
		wxTimelineButton = (LinearLayout) findViewById(R.id.item_wx_timeline);
		qzoneButton = (LinearLayout) findViewById(R.id.item_qzone);
		weiboButton = (LinearLayout) findViewById(R.id.item_weibo);
		wxSessionButton = (LinearLayout) findViewById(R.id.item_wx_session);
		wxSessionIcon = (ImageView) findViewById(R.id.wx_session_icon);
		wxTimelineIcon = (ImageView) findViewById(R.id.wx_timeline_icon);
		qzoneIcon = (ImageView) findViewById(R.id.qzone_icon);
		weiboIcon = (ImageView) findViewById(R.id.weibo_icon);
		// Reads hasQq, hasWeiboClient, wxApi and weiboApi, so it must run after onCreate has
		// scanned the packages and created the SDK clients.
		updateButtonStates();
	}

	/**
	 * 分享到新浪
	 * 
	 * @param bitmap
	 */
	final void shareMultiMessageToWeibo(Bitmap bitmap) {
		// Carries shareText, the full bitmap, and a webpage object with a 100x100 copy of the same
		// bitmap. The bitmap is not recycled here.
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = createTextObject();
		weiboMessage.imageObject = createImageObject(bitmap);
		weiboMessage.mediaObject = createWebpageObject(bitmap);
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		// The reply reaches onResponse through handleWeiboResponse in onCreate or onNewIntent.
		weiboApi.sendRequest(request);
	}

	private ImageObject createImageObject(Bitmap bitmap) {
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	/**
	 * Qzone and Weibo buttons are hidden when their client is missing, while the WeChat buttons
	 * stay visible but greyed and unclickable. Only enabled buttons get this activity as their
	 * click listener. Weibo counts as present if the SDK reports it or the package scan found it.
	 */
	private void updateButtonStates() {
		if (hasQq) {
			qzoneButton.setOnClickListener(this);
		} else {
			qzoneButton.setVisibility(View.GONE);
			qzoneIcon.setImageResource(R.drawable.qzon_grey);
			qzoneButton.setClickable(false);
		}
		if (weiboApi.isWeiboAppInstalled() || hasWeiboClient) {
			weiboButton.setOnClickListener(this);
		} else {
			weiboButton.setVisibility(View.GONE);
			weiboIcon.setImageResource(R.drawable.sina_weibo_grey);
			weiboButton.setClickable(false);
		}
		
		if (wxApi.isWXAppInstalled()) {
			wxTimelineButton.setOnClickListener(this);
			wxSessionButton.setOnClickListener(this);
		} else {
			wxTimelineIcon.setImageResource(R.drawable.wx_timeline_grey);
			wxTimelineButton.setClickable(false);
			wxSessionIcon.setImageResource(R.drawable.wx_session_grey);
			wxSessionButton.setClickable(false);
		}
	}

	/**
	 * Each call gets a fresh GUID as identifier. Scaling to 100x100 ignores the aspect ratio, so a
	 * 200x100 bitmap is squeezed to a square.
	 */
	private WebpageObject createWebpageObject(Bitmap bitmap) {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = this.shareText;
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
		mediaObject.setThumbImage(thumbBmp);
		url = url.replace("#", "POUND_SIGN");
		mediaObject.actionUrl = url;
		mediaObject.defaultText = this.shareText;
		return mediaObject;
	}

	/**
	 * Tries to share without loading anything. For imageSource 1 it decodes imageUrl's file from
	 * the BitmapUtils disk cache at about 120x120; for imageSource 2 it takes a 120x120 video
	 * thumbnail of imageUrl. It returns true only when a bitmap was obtained and the share
	 * started. With no ShareInfo, or imageSource 0, it returns false, sending onClick to the load
	 * or icon fallback.
	 */
	private boolean shareTimelineIfReady() {
		Bitmap bitmap = null;
		if (shareInfo != null && shareInfo.imageSource == 1) {
			if (imageUrl != null && imageUrl != "") {
				File file = bitmapUtils.getBitmapFileFromDiskCache(imageUrl);
				// A cache miss returns false at once; no other source is tried.
				if (file == null || !file.exists()) {
					return false;
				}
				bitmap = BitmapDecoder.decodeSampledFile(
						file.getAbsolutePath(), 120, 120);
			}
		} else if (shareInfo != null && shareInfo.imageSource == 2) {
			bitmap = BitmapDecoder.createVideoThumbnail(imageUrl, 120, 120);
		}
		if (bitmap != null) {
			shareWebpageToTimeline(bitmap);
			return true;
		}
		return false;
	}

	/**
	 * Same lookup as shareTimelineIfReady, but the bitmap goes to shareWebpageToSession.
	 */
	private boolean shareSessionIfReady() {
		Bitmap bitmap = null;
		if (shareInfo != null && shareInfo.imageSource == 1) {
			if (imageUrl != null && imageUrl != "") {
				File file = bitmapUtils.getBitmapFileFromDiskCache(imageUrl);
				if (file == null || !file.exists()) {
					return false;
				}
				bitmap = BitmapDecoder.decodeSampledFile(
						file.getAbsolutePath(), 120, 120);
			}
		} else if (shareInfo != null && shareInfo.imageSource == 2) {
			bitmap = BitmapDecoder.createVideoThumbnail(imageUrl, 120, 120);
		}
		if (bitmap != null) {
			shareWebpageToSession(bitmap);
			return true;
		}
		return false;
	}

	/**
	 * 分享到QQ空间
	 */
	private void shareToQzone() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", this.title);
		// With isAudio the summary is content plus the audio tag. Otherwise it is content, or the
		// title when content is empty, which covers a missing content because loadShareExtras
		// turned it into "".
		if (isAudio) {
			params.putString("summary", content
					+ "[" + getResources().getString(R.string.audio) + "]");
		} else {
			if (TextUtils.isEmpty(content)) {
				params.putString("summary",
						this.title);
			} else {
				params.putString("summary",
						this.content);
			}
		}
		url = url.replace("#", "POUND_SIGN");
		params.putString("targetUrl", url);
		ArrayList<String> imgUrl = new ArrayList<String>();
		// A missing imageUrl becomes "", so the list always holds exactly one entry, possibly
		// empty.
		if (TextUtils.isEmpty(imageUrl)) {
			imageUrl = "";
		}
		for (int i = 0; i < 1; i++) {
			imgUrl.add(imageUrl);
		}
		params.putStringArrayList("imageUrl",
				imgUrl);
		params.putString("site",
				getResources().getString(R.string.app_share));
		// QqShareListener reports the outcome as toasts. The activity finishes right after the
		// hand-off, whatever the result.
		tencentApi.shareToQzone(ShareActivity.this, params, new QqShareListener(this));
		this.finish();
	}

	private TextObject createTextObject() {
		TextObject textObject = new TextObject();
		textObject.text = this.shareText;
		return textObject;
	}

	/**
	 * Opens a chooser for ACTION_SEND limited to the given package, with title as subject and
	 * aii/weiboP.jpg on external storage attached. The text is shareText followed directly by url,
	 * with no separator: "Hi" and "p.html" give "Hip.html". onClick writes that file only in its
	 * Weibo icon fallback.
	 */
	public void shareToPackage(String packageName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(packageName);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		url = url.replace("#", "POUND_SIGN");
		intent.putExtra(Intent.EXTRA_TEXT, this.shareText + url);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(
				Environment.getExternalStorageDirectory().getPath()
						+ "/aii/weiboP.jpg")));
		startActivity(Intent.createChooser(intent, title));
	}

	/**
	 * Uses the same cached or video bitmap lookup as the WeChat paths. With a bitmap it uses the
	 * Weibo SDK if the SDK sees the app, otherwise the chooser for the detected client. It returns
	 * true whenever a bitmap was found, even if neither client branch runs.
	 */
	boolean shareWeiboIfReady() {

		Bitmap bitmap = null;
		if (shareInfo != null && shareInfo.imageSource == 1) {
			if (imageUrl != null && imageUrl != "") {
				File file = bitmapUtils.getBitmapFileFromDiskCache(imageUrl);
				if (file == null || !file.exists()) {
					return false;
				}
				bitmap = BitmapDecoder.decodeSampledFile(
						file.getAbsolutePath(), 120, 120);
			}
		} else if (shareInfo != null && shareInfo.imageSource == 2) {
			bitmap = BitmapDecoder.createVideoThumbnail(imageUrl, 120, 120);
		}

		if (bitmap != null) {
			if (weiboApi.isWeiboAppInstalled()) {
				shareMultiMessageToWeibo(bitmap);
			} else if (hasWeiboClient) {
				shareToPackage("com.sina.weibog3");
				this.finish();
			}
			return true;
		}
		return false;
	}

	/**
	 * Encodes the bitmap as PNG into memory; PNG ignores the quality of 100. When isNeedRecycle is
	 * true, the bitmap is unusable after this call.
	 */
	public byte[] toPngBytes(Bitmap bitmap, boolean isNeedRecycle) {

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling must come after compress, which still needs the pixels.
		if (isNeedRecycle)
			bitmap.recycle();

		byte[] result = output.toByteArray();

		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes results to the Tencent client created in onCreate; the null check covers results
		// arriving before it exists.
		if (tencentApi != null) {
			tencentApi.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	/**
	 * 点击分享按钮
	 */
	public void onClick(View v) {
		int viewId = v.getId();
		String description = this.content;
		// Types 1 and 2 share the title, and any other type shares content. For example, type 2
		// with title "News" and isAudio gives "News[" plus the audio string plus "]".
		if (this.shareType == 1) {
			description = this.title;
		} else if (this.shareType == 2) {
			description = this.title;
		} else {
			description = this.content;
		}
		this.shareText = description;
		if (this.isAudio) {
			this.shareText = description + "["+ getResources().getString(R.string.audio) +"]";
		} else {
			this.shareText = description;
		}
		switch (viewId) {
		case R.id.item_wx_timeline:
			if (!shareTimelineIfReady()) {
				// With no ready bitmap but an image URL, a 120x120 size suffix is appended to
				// imageUrl and BitmapUtils loads it. The callback class then finishes the chosen
				// share on success or with the app icon on failure.
				if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
					imageUrl = ImageLoaderHolder.appendSizeSuffix(imageUrl,
							120, 120);
					bitmapUtils.display(wxTimelineIcon, imageUrl,
							new WxTimelineThumbCallback(this));
				} else {
					shareWebpageToTimeline(BitmapFactory.decodeResource(
							this.getResources(),
							R.drawable.icon));
				}
			}
			break;
		case R.id.item_wx_session:
			if (!shareSessionIfReady()) {
				if (imageUrl != null && !TextUtils.isEmpty(imageUrl.trim())) {
					imageUrl = ImageLoaderHolder.appendSizeSuffix(imageUrl,
							120, 120);
					// Every target loads into wxTimelineIcon; the callback type alone decides
					// which share follows.
					bitmapUtils.display(wxTimelineIcon, imageUrl,
							new WxSessionThumbCallback(this));
				} else {
					shareWebpageToSession(BitmapFactory.decodeResource(
							this.getResources(),
							R.drawable.icon));
				}
			}
			break;
		case R.id.item_qzone:
			// Qzone takes imageUrl as a URL, so no bitmap is prepared.
			shareToQzone();
			break;
		case R.id.item_weibo:
			if (!shareWeiboIfReady()) {
				if (imageUrl != null && !TextUtils.isEmpty(imageUrl.trim())) {
					imageUrl = ImageLoaderHolder.appendSizeSuffix(imageUrl,
							120, 120);
					bitmapUtils.display(wxTimelineIcon, imageUrl,
							new WeiboThumbCallback(this));
				} else {
					// Writes the app icon as a JPEG to aii/weiboP.jpg for the chooser attachment,
					// and weiboBp records whether that succeeded. If the file cannot be opened,
					// the exception is caught and weiboBp stays false.
					boolean weiboBp = false;
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(
								new File(
										Environment
												.getExternalStorageDirectory()
												.getPath()
												+ "/aii/weiboP.jpg"));
						weiboBp = BitmapFactory
								.decodeResource(this.getResources(),
										R.drawable.icon)
								.compress(Bitmap.CompressFormat.JPEG, 100,
										fos);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						try {
							if (fos != null) {
								fos.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The SDK path decodes the icon again and does not use the file; the chooser
					// path runs only if the file was written.
					if (weiboApi.isWeiboAppInstalled()) {
						shareMultiMessageToWeibo(BitmapFactory
								.decodeResource(this.getResources(),
										R.drawable.icon));
					} else if (hasWeiboClient && weiboBp) {
						shareToPackage("com.sina.weibog3");
						this.finish();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, or the no-title request cannot apply.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		String shareTo = intent.getStringExtra("shareto");
		setContentView(R.layout.activity_share);
		// A non-empty shareto extra means a direct share. The layout and window turn transparent
		// and the layout is hidden, so the bar never shows.
		if (!"".equals(shareTo) && !TextUtils.isEmpty(shareTo)) {
			View shareLayout = findViewById(R.id.share_layout);
			shareLayout.setBackgroundColor(Color.TRANSPARENT);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			shareLayout.setVisibility(View.GONE);
		}
		bitmapUtils = ImageLoaderHolder.getBitmapUtils(this
				.getApplicationContext());
		// The SDK clients must exist before bindViews, because updateButtonStates queries wxApi
		// and weiboApi.
		tencentApi = Tencent.createInstance("", this.getApplicationContext());
		wxApi = WXAPIFactory.createWXAPI(this, "", true);
		wxApi.registerApp("");
		weiboApi = WeiboShareSDK.createWeiboAPI(this, "",
				false);
		weiboApi.registerApp();
		// Handles a Weibo response if this launch carries one.
		weiboApi.handleWeiboResponse(getIntent(), this);
		packageManager = this.getPackageManager();
		// Scans every installed app and sets hasQq and hasWeiboClient by exact, trimmed
		// package-name match.
		installedApps = packageManager.getInstalledApplications(0);
		appIterator = installedApps.iterator();
		packageNames = new ArrayList();
		while (appIterator.hasNext()) {
			ApplicationInfo packageInfo = (ApplicationInfo) appIterator.next();
			String packageName = packageInfo.packageName;
			if (packageName.trim().equals("com.tencent.mobileqq")) {
				this.hasQq = true;
			}
			if (packageName.trim().equals("com.sina.weibog3")) {
				hasWeiboClient = true;
			}
			packageNames.add(packageName);
		}
		if (defaultBitmap == null) {
			defaultBitmap = BitmapFactory.decodeResource(
					this.getResources(), R.drawable.icon);
		}
		if (iconPath == null && defaultBitmap != null) {
			this.iconPath = MediaUtils.saveBitmapToSdcard(
					defaultBitmap, "icons");
		}
		// bindViews runs before loadShareExtras, which may hide shareBar, and both run before the
		// simulated click, which needs the extras.
		bindViews();
		loadShareExtras();
		// Known shareto codes call onClick with a bare view carrying only the button id; this
		// bypasses the enabled or disabled state of the buttons. Unknown codes leave the bar for
		// the user.
		if ("s_qzon".equals(shareTo)) {
			View view = new View(this);
			view.setId(R.id.item_qzone);
			onClick(view);
		} else if ("s_wb".equals(shareTo)) {
			View view = new View(this);
			view.setId(R.id.item_weibo);
			onClick(view);
		} else if ("s_wxc".equals(shareTo)) {
			View view = new View(this);
			view.setId(R.id.item_wx_timeline);
			onClick(view);
		} else if ("s_wxf".equals(shareTo)) {
			View view = new View(this);
			view.setId(R.id.item_wx_session);
			onClick(view);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The Weibo client can return its result as a new intent to this activity, so it is routed
		// to onResponse here too.
		weiboApi.handleWeiboResponse(intent, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// BitmapUtils loads are paused while hidden, and resumed in onResume.
		this.bitmapUtils.pause();
		StatHelper.trackPageEnd(this, logTag);
		StatHelper.onPause(this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Code 0 shows the success toast and 1 the cancel toast. Code 2 falls back to the chooser
		// for another Weibo package. Every code ends with finish.
		int errCode = baseResp.errCode;
		switch (errCode) {
		case 0:
			ToastUtil.show(this, R.string.share_success);
			this.finish();
			break;
		case 1:
			ToastUtil.show(this, R.string.share_cancel);
			this.finish();
			break;
		case 2:
			this.shareToPackage("com.sina.weibo");
			this.finish();
			break;
		default:
			break;
		}
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.bitmapUtils.resume();
		// Page tracking uses logTag, matching trackPageEnd in onPause.
		StatHelper.trackPageStart(this, logTag);
		StatHelper.onResume(this);
	}

}
