/*
 * Runs the main screen: a square camera preview that records video in segments, a ribbon side menu
 * with the user's name and face video, and a home fragment below the camera that lists contacts
 * and places. onCreate reads the screen size, sizes the views, creates and starts the recorder,
 * and only then lets touches through. Tapping a tagged view posts a ChatMessage on the EventBus.
 * Its async handler then takes a photo or uploads media, while PreviewActivity results come back
 * as a ServiceBeanPair event. The recorder, recordBox, videoPath and the pageFlags bits, which
 * persist through UserPrefs, are shared across these paths.
 */
package cn.com.rallato.app.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.bean.GeoItem;
import cn.com.rallato.ii.bean.RecordSession;
import cn.com.rallato.ii.bean.Segment;
import cn.com.rallato.ii.contancts.ContactManager;
import cn.com.rallato.ii.contancts.ContactsActivity;
import cn.com.rallato.ii.download.DownloadInfo;
import cn.com.rallato.ii.download.DownloadManager;
import cn.com.rallato.ii.download.DownloadService;
import cn.com.rallato.app.fragment.EffactEdit;
import cn.com.rallato.app.fragment.HomeFastChat;
import cn.com.rallato.app.fragment.PlayerFragment;
import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.menu.OnRibbonItemListener;
import cn.com.rallato.ii.menu.RibbonMenuView;
import cn.com.rallato.ii.message.ImageUploader;
import cn.com.rallato.ii.message.NetListener;
import cn.com.rallato.ii.parcel.ChainedOptions;
import cn.com.rallato.ii.parcel.ChatMessage;
import cn.com.rallato.ii.parcel.Placeholder;
import cn.com.rallato.ii.parcel.ResultCode;
import cn.com.rallato.ii.parcel.ServiceBeanPair;
import cn.com.rallato.request.RequestCallback;
import cn.com.rallato.im.service.MessageService;
import cn.com.rallato.im.service.Task;
import cn.com.rallato.im.service.TaskCallback;
import cn.com.rallato.ii.util.CircleBitmapHelper;
import cn.com.rallato.ii.util.ImageLoaderHolder;
import cn.com.rallato.ii.util.MediaUtils;
import cn.com.rallato.ii.util.NotificationType;
import cn.com.rallato.ii.util.NotificationUtils;
import cn.com.rallato.ii.util.BitmapDecoder;
import cn.com.rallato.ii.util.StatHelper;
import cn.com.rallato.ii.util.StringUtils;
import cn.com.rallato.ii.util.SystemUtils;
import cn.com.rallato.ii.util.UserPrefs;
import cn.com.rallato.ui.view.CameraView;
import cn.com.rallato.ui.view.HackeyScrollView;
import cn.com.rallato.ui.view.ProgressView;
import cn.com.rallato.ui.view.RoundVideo;
import cn.com.rallato.ii.view.paintview.PaintTypefaceView;

import com.lidroid.xutils.exception.DbException;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as its own listener for clicks, pager pages and ribbon menu items. It also overrides the
 * send, receive and search callbacks from IMBaseActivity, and each of these forwards its result as
 * an EventBus post.
 */
public class MainActivity extends IMBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        OnRibbonItemListener {

    public static boolean recordingAllowed = false;
    public static boolean cameraBusy = false;

    /**
     * Counts photos taken by onEventAsync(ChatMessage); used modulo 13, so the name handed to
     * takePhoto cycles through "0" to "12".
     */
    static int toneCounter = 0;
    int menuHeight;
    int menuWidth;
    int indicatorHeight;
    int animOffset;
    ProgressView progressView;
    RibbonMenuView ribbonMenu;
    HackeyScrollView scrollView;

    View moreButton;

    /**
     * Volatile because it is reached both from the UI thread and from EventBus async handlers
     * (through clearPaintView). It stays null until setupCameraView first runs initRecorder.
     */
    volatile FrameRecorder recorder;
    /**
     * The recorder's encode session; progressView draws from it, and updateRecordState reads its
     * total duration.
     */
    RecordSession recordBox;

    DownloadInfo downloadInfo = null;
    int downloadProgress = 0;

    boolean delayedStart;
    TaskCallback messageListener = new ServiceMessageCallback(this);
    ExecutorService executor = Executors.newFixedThreadPool(6);
    public MainTouchListener fragmentListener = new MainTouchListener(this);
    public View contentView;
    View focusView;
    EventBus eventBus;
    Animation focusAnimation;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e("MainActivity", "onSaveInstanceState");
    }

    long lastPressTime;
    RoundVideo avatarView;
    ImageView pageIndicator;
    ImageView flyTarget;
    private ImageView menuIcon;
    private Animatable menuAnimatable;
    private TextView nameText;
    private DownloadManager downloader;
    private View bottomBarA;
    private View loadingView;
    private PaintTypefaceView paintView;
    private GeoItem pendingItem;
    boolean showPageIndicator;
    int[] windowLocation = new int[2];
    int[] targetLocation = new int[2];
    /**
     * Shared by every fly animation started in animateToMenu.
     */
    Animator.AnimatorListener animatorListener = new ResetAnimatorListener(this);

    Button flashButton;
    Button frontCameraButton;
    Button menuButton;
    View cameraContainer = null;
    View cameraSwitchView;
    int previewHeight;
    CameraView cameraView;

    boolean previewReady = false;
    boolean flashOn = false;
    boolean recordCancelled = false;
    /**
     * True while the scroll view sits at the top with the camera fully shown; onBackPressed
     * scrolls back up instead of leaving while it is false.
     */
    boolean menuCollapsed = true;
    int lastPageIndex = -1;
    int pendingIndex = -1;

    int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Recording limits in milliseconds; within this class only minRecordMillis is read, by
     * updateRecordState.
     */
    int maxRecordMillis = 13 * 1000;
    int warnRecordMillis = 6 * 1000;
    int minRecordMillis = 3 * 1000;
    long recordedMillis = 0;
    boolean pendingRefresh = false;
    boolean isPreviewing = false;
    TextView timerText;
    PressState recordState = PressState.IDLE;
    private ArrayList tagList = new ArrayList();
    HomeFastChat homeFragment = new HomeFastChat();
    PlayerFragment playerFragment = new PlayerFragment();
    /**
     * Fallback sizes, overwritten with the display's pixel size in onCreate before any view is
     * laid out.
     */
    public static int screenWidth = 480;
    public static int screenHeight = 800;
    Handler uiHandler = new MainHandler(this);

    GestureDetector gestureDetector;

    private boolean cameraInitialized = false;
    private String recordPath = MediaUtils.voiceDir + "rec_video.mp4";
    private Uri outputUri = null;
    private String videoPath;

    GestureDetector.SimpleOnGestureListener gestureListener = new MainGestureListener(this);

    /**
     * Bit flags for one-time page hints: bit 1 is page 0 and bit 8 is page 1. They are loaded from
     * UserPrefs in onCreate and saved in onPause.
     */
    int pageFlags = 0;

    /**
     * Side of the focus marker in pixels, 56dp converted in onCreate; with a density of 3 it is
     * 168.
     */
    private int focusSize;

    /**
     * Only does work when the drawing layer has content: it re-enables the recorder watermark and
     * wipes the drawing.
     */
    private void clearPaintView() {
        if (paintView.hasContent()) {
            recorder.watermarkEnabled = true;
            paintView.clear();
        }
    }

    private void setScrollListener() {
        scrollView.setOnScrollListener(new ScrollChangeListener(this));
    }

    /**
     * Class.forName initialises AsyncTask here on the main thread, where onCreate runs; any
     * failure is ignored before the effect videos are cached.
     */
    private void initEffects() {
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Exception e) {

        }

        EffactEdit.cacheVideos(getApplicationContext());
    }

    private void initMenu() {
        ribbonMenu = (RibbonMenuView) findViewById(R.id.ribbonmenuview);

        ribbonMenu.setMenuClickCallback(this);
        ribbonMenu.setMenuItems(R.menu.rmenu);

        // inflate and assign the header
        LayoutInflater f = LayoutInflater.from(this);

        View header = f.inflate(R.layout.menu_header, null, false);

        menuIcon = (ImageView) header.findViewById(R.id.icon);
        menuAnimatable = (Animatable) menuIcon.getBackground();
        ribbonMenu.setMenuHeader(header);// Menu Header

        ribbonMenu.setBackgroundResource(R.color.menu_bg);
        avatarView = (RoundVideo) header.findViewById(R.id.headimage);
        avatarView.setBColor(this.getResources().getColor(R.color.sendvideo_color));

        avatarView.setOnClickListener(this);

        nameText = (TextView) header.findViewById(R.id.name_text);
        refreshUserInfo();

    }

    private void startMenuAnimation() {
        menuIcon.setVisibility(View.VISIBLE);
        menuAnimatable.start();
    }

    final void stopMenuAnimation() {
        menuAnimatable.stop();
        menuIcon.setVisibility(View.GONE);
    }

    /**
     * Null checks let this run safely from onNewIntent, events and results even if initMenu has
     * not yet bound the header views. The URL is stored as the image view's tag before the loader
     * is asked to display it.
     */
    private void refreshUserInfo() {
        if (nameText != null)
            nameText.setText(UserPrefs.getNickname());
        if (avatarView != null) {
            String url = UserPrefs.getHeadImageUrl();
            ImageView subImageView = avatarView.getHead();
            subImageView.setTag(url);
            ImageLoaderHolder.getBitmapUtils(getApplicationContext()).display(subImageView, url);
        }

    }


    /**
     * The recorder is created only on the first call. Every call re-sizes the layout, so this must
     * run after screenWidth, screenHeight, cameraContainer, flashButton and progressView are set.
     */
    private void setupCameraView() {
        if (!cameraInitialized) {
            initRecorder();
            cameraInitialized = true;
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        cameraContainer.setLayoutParams(lp);

        cameraView = (CameraView) findViewById(R.id.cameraview);
        cameraView.setZOrderOnTop(false);
        cameraView.setRecoder(recorder);
        // Stretches the preview to screen width at the camera's aspect ratio. For example, a
        // 1080-pixel-wide screen and a 640 by 480 preview give 1080 × 640/480 = 1440.
        previewHeight = (int) (screenWidth * (cameraView.previewWidth / (cameraView.previewHeight * 1.0f)));
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(screenWidth, previewHeight);
        // The camera container is a screenWidth square, so a taller preview gets a negative top
        // margin. With the numbers above it is 1080 − 1440 = −360, which lifts the view so its
        // lower 1080 pixels fill the square.
        lp2.topMargin = screenWidth - previewHeight;
        cameraView.setLayoutParams(lp2);
        cameraView.setOnTouchListener(cameraTouchListener);
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            flashButton.setVisibility(View.GONE);
        } else {
            flashButton.setVisibility(View.VISIBLE);
        }


        View view = findViewById(R.id.scroll_content);
        // The scroll content is exactly one screen tall, which lets bt_click scroll it by
        // previewHeight.
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(screenWidth, screenHeight);
        view.setLayoutParams(lp3);
    }

    /**
     * Records at 640 by 480 into the app's video path. Binding recordBox to progressView before
     * startRecorder means the progress bar follows the same session the recorder fills.
     */
    private void initRecorder() {
        recordPath = SystemUtils.getVideoFilePath(this);
        recorder = new FrameRecorder(recordPath, 640, 480, 1);
        recordBox = recorder.getEncodeSession();
        progressView.setData(recordBox);
        startRecorder();
    }

    final void hideLoading() {
        loadingView.setVisibility(View.GONE);
        bottomBarA.setVisibility(View.GONE);
    }

    private void showLoading() {
        loadingView.setVisibility(View.GONE);
        bottomBarA.setVisibility(View.VISIBLE);
    }

    // run on ui thread
    private void downloadAvatar() throws DbException {
        // videoPath is a file only once a face video URL has been cached. If nothing is there, the
        // face video is downloaded with the menu icon animating; otherwise the existing file plays
        // in the avatar.
        File f = new File(videoPath);
        if (!f.exists()) {
            String fv = UserPrefs.getFaceVideo();
            String url = StringUtils.buildCachePath(fv);
            if (!TextUtils.isEmpty(url)) {
                startMenuAnimation();
                downloadInfo = downloader.download(fv, url, videoPath, true, false,
                        new AvatarDownloadListener(this));
            }
        } else {
            avatarView.setUrl(videoPath);
            avatarView.play();
        }
    }

    /**
     * recordedMillis is set here to the total recorded duration. Under minRecordMillis the
     * state returns to IDLE and the cancel flag is cleared. Otherwise it becomes CANCEL, since the
     * second test always holds when it is reached.
     */
    private void updateRecordState() {
        recordedMillis = recordBox.getTotalDuration();
        if (recordedMillis < minRecordMillis)
        {
            recordState = PressState.IDLE;
            recordCancelled = false;
        } else if (recordedMillis >= minRecordMillis)
            recordState = PressState.CANCEL;
        uiHandler.sendEmptyMessage(2);
    }

    private void releaseRecorder() {
        try {
            if (recorder != null) {
                recorder.closeStreams();
                recorder.release(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * previewReady becomes true only here; handleItemSelected uses it to choose between opening
     * the preview and finishing.
     */
    private void startRecorder() {
        recorder.startRecorderThread();
        previewReady = true;
    }

    /**
     * Builds a message for the tapped view from its tag: a GeoItem uses its title (and is added as
     * a buddy when the RoundVideo came from source 1), a ProfileInfo uses its user name, and
     * anything else uses "". An untagged view posts nothing. Setting msg.view makes
     * onEventAsync(ChatMessage) take a photo rather than send the recorded video.
     */
    void dispatchTagClick(View v) {
        Segment s = recorder.getCurrentRecord();
        String path = s.videoPath;
        int type = 1;
        Object item = v.getTag();
        boolean vip = false;
        if (item != null) {
            int gender;
            String toName;
            if (item instanceof GeoItem) {
                toName = ((GeoItem) item).title;
                gender = 1;
                if (v instanceof RoundVideo && ((RoundVideo) v).getWhereFrom() == 1) {
                    MainActivity.this.addTag(toName);
                }

            } else if (item instanceof com.app.proto.messages.ProfileInfo) {
                toName = ((com.app.proto.messages.ProfileInfo) item).getUserName();
                gender = 1;
            } else {
                gender = 1;
                toName = "";
            }

            eventBus.post(new ResultCode(1, toName));
            ChatMessage msg = new ChatMessage(toName, "", path, type, gender, vip);
            msg.view = v;
            eventBus.post(msg);
        }
    }

    /**
     * When the recorder has started, the item is kept in pendingItem for onActivityResult request
     * 0 and the preview is opened; otherwise the session is finished and the activity closes.
     */
    void handleItemSelected(GeoItem item) {
        if (previewReady) {
            pendingItem = item;
            openPreviewOrFinish(true);
        } else {
            finishOrPreview(false);
        }
    }

    /**
     * Uploads as type 2 only if the file exists. For a missing path nothing is sent and the
     * callback is never handed to the uploader.
     */
    private void sendFileMessage(String path, RequestCallback callback) {
        TransferProgressListener listener = new TransferProgressListener(this);
        if (new File(path).exists())
            ImageUploader.uploadImage(path, 2, listener, callback);
    }

    final void uploadFile(final String selected, final String shareText, final String path, final int type,
                          final String photoImg) {
        sendFileMessage(path, new ShareCallback(this, selected, path, type, photoImg, shareText));
    }

    /**
     * Returns true only when the touch maps into the camera's area space. In that case focusing is
     * requested and the marker is shown, animated and scheduled for handler message 999 after 3000
     * ms. Otherwise the marker stays hidden and the touch is not consumed.
     */
    boolean handleTapFocus(MotionEvent event) {
        boolean handled = false;
        focusView.setVisibility(View.GONE);
        float x = event.getRawX();
        float y = event.getRawY();

        float touchMajor = event.getTouchMajor();
        float touchMinor = event.getTouchMinor();

        // Built from raw screen coordinates and used only to place the marker; the camera area
        // below uses the view-local coordinates instead.
        Rect touchRect = new Rect((int) (x - touchMajor / 2), (int) (y - touchMinor / 2), (int) (x + touchMajor / 2),
                (int) (y + touchMinor / 2));
        // The camera takes areas from -1000 to 1000 across what its sensor sees: the touch
        // rectangle on the preview is mapped back through the preview's mirror, turn and size, and
        // used only if some of it lies in that range, cut to it.
        Matrix matrix = new Matrix();
        matrix.setScale(cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? -1 : 1, 1);
        matrix.postRotate(SystemUtils.getCameraDisplayOrientation(this, cameraFacing));
        matrix.postScale(cameraView.getWidth() / 2000f, cameraView.getHeight() / 2000f);
        matrix.postTranslate(cameraView.getWidth() / 2f, cameraView.getHeight() / 2f);
        // The matrix built above maps camera space to the view: mirror for the front camera,
        // rotate to the display, scale 2000 units to the view size and move the origin to the
        // centre. Inverting it maps a touch back, so a tap at the view's centre becomes (0, 0) and
        // the view's edges become ±1000.
        matrix.invert(matrix);
        RectF area = new RectF(event.getX() - touchMajor / 2, event.getY() - touchMinor / 2,
                event.getX() + touchMajor / 2, event.getY() + touchMinor / 2);
        matrix.mapRect(area);
        Rect focusRect = new Rect();
        area.round(focusRect);
        if (focusRect.intersect(-1000, -1000, 1000, 1000)) {

            ArrayList areas = new ArrayList();
            areas.add(new Camera.Area(focusRect, 1000));
            boolean set = cameraView.setFocusArea(new FocusHideCallback(this), areas);
            if (!set) {
                focusView.setVisibility(View.GONE);
            }

            RelativeLayout.LayoutParams pp = (android.widget.RelativeLayout.LayoutParams) focusView.getLayoutParams();
            // Centres the marker on the touch and keeps it inside the square camera area. With
            // focusSize 168 and screenWidth 1080, a touch whose left edge is at 30 gives −54,
            // clamped to 0, and one at 1050 gives 966, clamped to 912.
            int l = touchRect.left - focusSize / 2;
            int top = touchRect.top - focusSize / 2;
            if (l < 0)
                l = 0;
            else
                if (l + focusSize > screenWidth)
                    l = screenWidth - focusSize;
            if (top + focusSize > screenWidth)
                top = screenWidth - focusSize;

            pp.leftMargin = l;
            pp.topMargin = top;
            focusView.setLayoutParams(pp);
            focusView.setVisibility(View.VISIBLE);
            if (focusAnimation == null)
                focusAnimation = AnimationUtils.loadAnimation(this, R.anim.focus_hide);
            focusView.startAnimation(focusAnimation);
            uiHandler.sendEmptyMessageDelayed(999, 3000);
            handled = true;
        }
        return handled;
    }

    /**
     * Handles only receiver ids starting with "s_" and returns whether it did. Callers fall back
     * to a plain video send when it returns false.
     */
    final boolean tryShowEffect(String selected, String title, String base, int type) {
        boolean b = selected.startsWith("s_");
        if (b) {
            if (type == 2) {
                Bitmap bmp = BitmapDecoder.createVideoThumbnail(base, 350, 350);
                if (bmp != null) {
                    // The old thumbnail is deleted first so that exists() afterwards proves this
                    // save worked. If decoding or saving fails, the code falls through and uploads
                    // the video without a thumbnail.
                    File f2 = new File(MediaUtils.voiceDir + "scut.png");
                    f2.delete();
                    MediaUtils.saveBitmapToDir(MediaUtils.voiceDir, "scut.png", bmp);
                    if (f2.exists()) {
                        sendFileMessage(f2.getAbsolutePath(), new ThumbnailCallback(this, f2, selected,
                                title, base, type));
                        return b;
                    }
                }
            }
            uploadFile(selected, title, base, type, null);
        }
        return b;
    }

    /**
     * Flies the screen-wide square flyTarget onto the view at one tenth scale.
     */
    void animateToMenu(View view) {
        view.getLocationInWindow(windowLocation);
        flyTarget.getLocationInWindow(targetLocation);

        // For example, a 1080 screen and a 200-wide view give 440. Scaling pivots on the target's
        // centre, so placing it at x − 440 puts that centre at x + 100, the centre of the view.
        animOffset = (screenWidth - view.getWidth()) >> 1;
        ViewPropertyAnimator propertyAnimator = flyTarget.animate().x(windowLocation[0] - animOffset)
                .y(windowLocation[1] - animOffset).scaleX(0.1f).scaleY(0.1f);
        propertyAnimator.setListener(animatorListener);
        propertyAnimator.start();
    }

    /**
     * The preview intent carries the last segment's path and the refreshed encode session. Request
     * code 0 routes the answer to onActivityResult's first case.
     */
    private void openPreviewOrFinish(boolean preview) {
        if (preview) {
            Intent pintent = new Intent(this, PreviewActivity.class);
            pintent.putExtra("path", recordBox.getLastSegment().videoPath);
            RecordSession session = recorder.getEncodeSession();
            session.updateMetadata();
            pintent.putExtra("box", session);
            startActivityForResult(pintent, 0);
        } else {
            finish();
        }
    }

    /**
     * Null or empty names are ignored, and each name is added as a buddy only the first time it is
     * seen.
     */
    final void addTag(String name) {
        if (TextUtils.isEmpty(name))
            return;
        if (!tagList.contains(name)) {
            tagList.add(name);
            ImManager.getInstance().addBuddy(name);
        }
    }

    /**
     * Stops writing frames and drops pending handler message 1; an IOException from closing the
     * streams is only printed.
     */
    final void pauseRecording() {
        try {
            cameraView.recording = false;
            recorder.closeStreams();
            uiHandler.removeMessages(1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    final void resumeRecording() {
        recorder.startRecording();
        cameraView.previewReady = true;
        cameraView.recording = true;
    }
    
    /**
     * Clears the flag first so onResume shows the tips at most once; they appear 2000 ms later.
     */
    private void delayStart() {
        delayedStart = false;        
        new Handler().postDelayed(new ShowTipsRunnable(this), 2000);
    }

    @Override
    public void onItemSelected(int itemId) {
        if (itemId == R.id.action_contact) {
            startActivity(new Intent(this, ContactsActivity.class));
            overridePendingTransition(R.anim.zoom_enter, 0);
        } else if (itemId == R.id.action_feedback) {
            startActivity(new Intent(this, FeedBackActivity.class));
        } else if (itemId == R.id.action_settings) {
            // Request code 200 sends the settings result to onActivityResult, where a result of 10
            // closes this activity.
            startActivityForResult(new Intent(this, SettingsActivity.class), 200);
        }
    }

    @Override
    public void onItemViewBound(int index, View item) {

    }

    Bitmap bitmap;

    @Override
    public void onNotifyText(String selected) {
        eventBus.post(new ResultCode(2, selected));

    }


    /**
     * Leaving (false) finalises the session first. Both paths release the recorder before either
     * opening the preview or finishing.
     */
    public void finishOrPreview(boolean preview) {
        if (!preview && recorder != null)
            recorder.finishSession();
        releaseRecorder();
        openPreviewOrFinish(preview);
    }

    /**
     * Reads the real scroll position rather than trusting menuCollapsed: at the top it scrolls
     * down by previewHeight to reveal the content below, otherwise it scrolls back up.
     */
    public void bt_click() {
        menuCollapsed = scrollView.getScrollY() == 0;
        if (menuCollapsed) {
            scrollView.smoothScrollTo(0, previewHeight);
            menuCollapsed = false;
        } else {
            scrollToTop();
            menuCollapsed = true;
        }
    }

    @Override
    public void onTextReceived(String message) {
        eventBus.post(new ResultCode(3, message));
    }

    @Override
    public void onTextSent(String message) {
        eventBus.post(new ResultCode(-1, message));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A segment marked deleted keeps its mark only until some other button is pressed; any
        // other click clears the mark without restoring.
        if (id != R.id.delete_btn && recorder != null) {
            Segment r = recorder.getCurrentRecord();
            if (r != null && r.deleted) {
                r.deleted = false;
                if (progressView != null)
                    progressView.invalidate();
            }
        }
        // Flash toggles only when the device reports a flash; the selected state of the button
        // mirrors flashOn.
        if (id == R.id.flash_button) {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                if (flashOn) {
                    flashOn = false;
                    flashButton.setSelected(false);
                    cameraView.setFlashlight(false);
                } else {
                    flashOn = true;
                    flashButton.setSelected(true);
                    cameraView.setFlashlight(true);
                }
            }
        } else if (id == R.id.toggle_button) {
            // The flash button is hidden for the front camera. When switching back, the flash is
            // re-applied if flashOn is still set.
            cameraFacing = cameraView.toggleCamera();
            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                flashButton.setVisibility(View.GONE);
            } else {
                flashButton.setVisibility(View.VISIBLE);
                if (flashOn)
                    cameraView.setFlashlight(true);
            }

        } else if (id == R.id.close_camerabtn) {
            onBackPressed();
        } else if (id == R.id.delete_btn) {
            // Two presses are needed: the first marks the current segment deleted, and the second
            // clears the mark and calls restoreSession. The state is then recomputed from the
            // session's new total duration.
            if (recorder != null) {
                Segment r = recorder.getCurrentRecord();
                if (r != null) {
                    if (r.deleted) {
                        r.deleted = false;
                        recorder.restoreSession();
                    } else
                        r.deleted = true;
                }
                if (progressView != null)
                    progressView.invalidate();
                updateRecordState();
            }

        } else if (id == R.id.menubtn) {
            ribbonMenu.toggleMenu();
        } else if (id == R.id.more) {
            bt_click();
        } else if (id == R.id.headimage) {
            try {
                downloadAvatar();
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.prloadingcontainer) {
            showPlayerFragment();
        } else if (id == R.id.indicator) {
            pageIndicator.setVisibility(View.GONE);
            // The indicator hint is marked done and the home fragment's page listener removed only
            // when pageFlags has reached at least 0xf.
            if (pageFlags >= 0xf) {
                UserPrefs.markFirstTagDone();
                homeFragment.setPageListener(null);
            }

        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initEffects();

        // Keeps the screen on while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        StatHelper.initStat(this, 2);
        eventBus = EventBus.getDefault();
        eventBus.register(MainActivity.this);
        // videoPath defaults to the face directory and becomes the cached face video's path only
        // for a logged-in user, that is, a user id other than −1.
        videoPath = MediaUtils.faceDir;
        if (UserPrefs.getUserId() != -1) {
            videoPath = StringUtils.buildCachePath(UserPrefs.getFaceVideo());
            MessageService.startLogin(this);
            uiHandler.sendEmptyMessageDelayed(100, 1500);
            ContactManager.getInstance().fetchContracts(this, UserPrefs.getUserId());
        }

        setContentView(R.layout.activity_video);

        // The screen size must be known before setupViews, because the camera, preview, indicator
        // and fly target sizes all derive from it.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        
        cameraContainer = findViewById(R.id.camera_container);
        flashButton = (Button) findViewById(R.id.flash_button);

        menuButton = (Button) findViewById(R.id.menubtn);//菜单
        cameraSwitchView = findViewById(R.id.cameraswitch);
        bottomBarA = findViewById(R.id.bottomBarA);
        loadingView = findViewById(R.id.prloadingcontainer);
        frontCameraButton = (Button) findViewById(R.id.toggle_button);//切换摄像头

        scrollView = (HackeyScrollView) findViewById(R.id.scrollView);
        moreButton = findViewById(R.id.more);
        progressView = ((ProgressView) findViewById(R.id.prprogress));//录制进度条


        showPageIndicator = false;
        pageFlags = UserPrefs.getFirstStatus();
        pageIndicator = (ImageView) findViewById(R.id.indicator);
        focusView = (ImageView) findViewById(R.id.focus_view);
        // Runs after progressView, flashButton, cameraContainer, pageIndicator and focusView are
        // found, since setupCameraView and setupViews use them. It also sets cameraInitialized,
        // which opens dispatchTouchEvent.
        setupViews();        
        
        initMenu();//菜单
        flashButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        loadingView.setOnClickListener(this);
        frontCameraButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        setScrollListener();
        timerText = (TextView) findViewById(R.id.multi_text);
        gestureDetector = new GestureDetector(getApplicationContext(), gestureListener);
        downloader = DownloadService.getDownloadManager(getApplicationContext());
        NetListener.notifyNetworkStatus(this, true);
        focusSize = CircleBitmapHelper.dpToPx(getApplicationContext(), 56.0F);
        paintView = (PaintTypefaceView) findViewById(R.id.graffiti);
        // previewHeight was computed inside setupViews, so the drawing layer gets the preview's
        // size.
        paintView.setSize(screenWidth, previewHeight);
        delayedStart = UserPrefs.consumeShowTips();
    }

   

    @Override
    protected void onDestroy() {
        // The preview flag is cleared and the recorder released before the camera itself is freed.
        cameraView.previewReady = false;
        releaseRecorder();
        if (cameraView != null) {
            cameraView.releaseCamera();
        }
        eventBus.unregister(MainActivity.this);
        downloader.stopAll();
        MessageService.setCallback(null);
        super.onDestroy();
        cameraView = null;
    }

    private ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);

    /**
     * Runs on an EventBus background thread. The task from the preview is executed first, then the
     * recorded video goes through tryShowEffect. Only when that does not apply is it sent directly
     * and the event counted.
     */
    public void onEventAsync(ServiceBeanPair event) {
        event.buddy.execute();
        if (!tryShowEffect(event.extra.receiverId, event.extra.title, event.extra.path, 2)) {
            ImManager.getInstance().sendVideoTo("", event.extra);
            StatHelper.trackEvent(this, "sendeffectvideo", "\u89c6\u9891\u7279\u6548");
        }

    }

    /**
     * Runs on an EventBus background thread. Type 0 beeps and type 1 without a view sends the
     * recorded video and returns; every other case, including type 1 from a tapped view, takes a
     * photo that SendMediaCallback then sends.
     */
    public void onEventAsync(final ChatMessage event) {
        clearPaintView();
        switch (event.type) {
            case 0: {
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
                break;
            }
            case 1: {
                if (event.view == null) {
                    if (!tryShowEffect(event.receiverId, event.title, event.path, 2)) {
                        ImManager.getInstance().sendVideoTo("", event);
                    }
                    return;
                }
                break;
            }
            default:
                break;
        }
        cameraView.takePhoto((toneCounter % 13) + "", new SendMediaCallback(this, event));
        toneCounter++;
    }

    /**
     * Runs on the main thread, so the face video path and header views are refreshed together
     * after the profile changes.
     */
    public void onEventMainThread(Placeholder event) {
        videoPath = StringUtils.buildCachePath(UserPrefs.getFaceVideo());
        refreshUserInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getBooleanExtra("fromregister", false)) {
            // After registration the path is rebuilt only while videoPath still ends with "/"; a
            // path already naming a file is kept.
            if (videoPath.endsWith("/")) {
                videoPath = StringUtils.buildCachePath(UserPrefs.getFaceVideo());
            }
            refreshUserInfo();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each page shows its indicator image only the first time it is selected, and its bit is
        // set so the hint is not shown again.
        if ((pageFlags & 1) == 0 && position == 0) {
            pageIndicator.setImageResource(R.drawable.indicator_page0);
            pageIndicator.setVisibility(View.VISIBLE);
            pageFlags |= 1;
        } else if ((pageFlags & 8) == 0 && position == 1) {
            pageIndicator.setImageResource(R.drawable.indicator_page1);
            pageIndicator.setVisibility(View.VISIBLE);
            pageFlags |= 8;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persisting pageFlags here keeps the shown hints across restarts.
        UserPrefs.setFirstStatus(pageFlags);
        StatHelper.trackPageEnd(this, "\u9996\u9875");
        StatHelper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatHelper.trackPageStart(this, "\u9996\u9875");
        StatHelper.onResume(this);
        NotificationUtils.cancelNotification(getApplicationContext(), NotificationType.TYPE_CANCEL_CURRENT);
        // Without a logged-in user the login screen opens with request code 100. Otherwise handler
        // messages 2 and 99 are posted and the fragment listeners are attached.
        if (UserPrefs.getUserId() == -1) {
            startActivityForResult(new Intent(this, LoginActivity.class), 100);
        } else {
            uiHandler.sendEmptyMessage(2);
            homeFragment.setFragmentListener(fragmentListener);
            uiHandler.sendEmptyMessageDelayed(99, 1500);
            if (showPageIndicator) {
                homeFragment.setPageListener(this);
            }
            if (delayedStart) {
                delayStart();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0: {
                if (resultCode == RESULT_OK) {
                    // pendingItem was stored by handleItemSelected before the preview opened. Its
                    // title and the session output become a type 1 message, paired with the
                    // "maker" task in a ServiceBeanPair for onEventAsync.
                    String selectedName = pendingItem.getTitle();
                    eventBus.post(new ResultCode(1, selectedName));
                    ChatMessage msg = new ChatMessage(pendingItem.getTitle(), "", recordBox.outputPath, 1, 1, false);
                    Task task = (Task) data.getExtras().getSerializable("maker");
                    eventBus.post(new ServiceBeanPair(task, msg));
                }
            }
                break;
            // Request 100 is login.
            case 100:
                if (resultCode == RESULT_OK) {
                    if (UserPrefs.getUserId() != -1) {
                        videoPath = StringUtils.buildCachePath(UserPrefs.getFaceVideo());
                        refreshUserInfo();
                    }
                } else {
                    // 登录失败
                    boolean flag = UserPrefs.isFromRegister();
                    if (flag) {
                        UserPrefs.setFromRegister(false);
                    } else {
                        finish();
                    }
                }
                break;
            case 200:
                if (resultCode == RESULT_OK) {
                    if (UserPrefs.getUserId() != -1) {
                        videoPath = StringUtils.buildCachePath(UserPrefs.getFaceVideo());
                        refreshUserInfo();
                    }
                } else if (resultCode == 10) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (ribbonMenu.isMenuOpen()) {
            ribbonMenu.closeMenu();
        } else if (playerFragment.isVisible()) {
            if (!playerFragment.toggleDragLayout(this)) {
                showPlayerFragment();
            }
        } else {
            if (!menuCollapsed) {
                scrollToTop();
            } else {
                finishOrPreview(false);
            }
        }
    }

    public void scrollToTop() {
        scrollView.smoothScrollTo(0, 0);
        menuCollapsed = true;
    }

    private View.OnTouchListener cameraTouchListener = new PreviewTouchListener(this);

    /**
     * All touches are swallowed until setupCameraView has created the recorder.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        if (!cameraInitialized)
            return false;
        return super.dispatchTouchEvent(event);
    }

    /**
     * While recording, the refresh is deferred by setting pendingRefresh instead of posting a
     * ChainedOptions event.
     */
    @Override
    public void onSendDone() {
        if (cameraView.recording)
            pendingRefresh = true;
        else
            eventBus.post(new ChainedOptions(null));
    }

    @Override
    public void onRecvDone() {
        if (cameraView.recording)
            pendingRefresh = true;
        else
            eventBus.post(new ChainedOptions(null));
    }

    @Override
    public void onSearchDone() {
        eventBus.post(new ChainedOptions(null));
    }

    void setupViews() {
        setupCameraView();

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            frontCameraButton.setVisibility(View.VISIBLE);
        }
        android.support.v4.app.FragmentTransaction fragmentTransaction;

        // The fragment and the indicator get the space below the square camera: on a 1080 by 1920
        // screen that is 840 pixels.
        homeFragment.setHeight(screenHeight - screenWidth);
        indicatorHeight = screenHeight - screenWidth;
        pageIndicator.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, indicatorHeight));
        if (showPageIndicator) {
            if ((pageFlags & 1) == 0) {
                pageIndicator.setVisibility(View.VISIBLE);
                pageFlags |= 1;
            }
            pageIndicator.setOnClickListener(this);
        }

        flyTarget = (ImageView) findViewById(R.id.flytarget);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        flyTarget.setLayoutParams(lp);


        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.homepage_container, homeFragment);
        fragmentTransaction.commit();
    }

    /**
     * Removes the player fragment with a fade-out and then updates the loading views.
     */
    public void showPlayerFragment() {
        android.support.v4.app.FragmentTransaction pfragmentTransaction = getSupportFragmentManager().beginTransaction();
        pfragmentTransaction.setCustomAnimations(0, R.anim.fade_out);
        pfragmentTransaction.remove(playerFragment);
        pfragmentTransaction.commit();
        showLoading();
    }

}
