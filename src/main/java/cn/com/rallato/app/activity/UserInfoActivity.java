/*
 * Shows one IM user's profile: avatar, nickname, mood line, a follow or unfollow button, a chat
 * button and a save switch. A tap on the face swaps the whole screen for a round video of the
 * user's face clip. onCreate takes the user id from the intent or saved state, loads the buddy
 * params, builds the views and binds the contact when params exist. restoreLayout rebuilds the
 * same screen after the video. userId, isFocus and isShowingVideo survive recreation through
 * onSaveInstanceState, and the face clip is downloaded into the cache path that playVideo later
 * reads.
 */
package cn.com.rallato.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.rallato.app.FileItem;
import cn.com.rallato.app.R;
import cn.com.rallato.ii.contancts.Contact;
import cn.com.rallato.ii.download.DownloadInfo;
import cn.com.rallato.ii.download.DownloadManager;
import cn.com.rallato.ii.download.DownloadService;
import cn.com.rallato.ii.imsdkjni.IMSDKJni;
import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.parcel.ChainedOptions;
import cn.com.rallato.ii.util.CircleBitmapHelper;
import cn.com.rallato.ii.util.ImageLoaderHolder;
import cn.com.rallato.ii.util.StringUtils;
import cn.com.rallato.ii.util.ToastUtil;
import cn.com.rallato.ui.view.MaskImage;
import cn.com.rallato.ui.view.RoundVideo;
import cn.com.rallato.ii.widget.SearchField;
import cn.com.rallato.ii.widget.SlideListener;
import cn.com.rallato.ii.widget.SlideSwitch;

import com.lidroid.xutils.exception.DbException;

import de.greenrobot.event.EventBus;

import java.io.File;

public class UserInfoActivity extends IMBaseActivity implements
        View.OnClickListener {
    /**
     * Serves as the intent extra key and also as the saved-state key for the user id.
     */
    private static final String EXTRA_USER_ID = "userid";
    private Contact contact;
    String userId;
    /**
     * True when this user is shown as followed. It is set from isBuddy on a fresh start, restored
     * from saved state, and set to true by any buddy-params event.
     */
    private boolean isFocus;
    /**
     * While true, the content view is the video container rather than the profile layout. This
     * changes what the back key does and holds back follow-state updates.
     */
    private boolean isShowingVideo = false;
    private Button followButton;
    private View remarkView;
    private SlideSwitch saveSwitch = null;
    /**
     * initViews attaches this to the save switch again each time the layout is rebuilt.
     */
    SlideListener slideListener = new UserFlagListener(this);
    private Button chatButton;
    private MaskImage avatarImage;
    private TextView nicknameText;
    private TextView infoText;
    RelativeLayout videoContainer;
    RoundVideo videoView;
    DownloadManager downloadDao;
    DownloadInfo downloadInfo;
    IMSDKJni.BuddyParams buddyParams;

    /**
     * onCreate reads the uid back under EXTRA_USER_ID when there is no saved state.
     */
    public static Intent createIntent(Context context, String uid) {
        Intent it = new Intent(context, UserInfoActivity.class);
        it.putExtra(EXTRA_USER_ID, uid);
        return it;
    }

    /**
     * Downloads into the cache path derived from the url on a new background thread. The download
     * is skipped when that file already exists or the url is empty.
     */
    private void downloadFile(String key, String url) {
        String filePath = StringUtils.buildCachePath(url);
        File file = new File(filePath);
        if (!file.exists() && !TextUtils.isEmpty(url)) {
            new Thread(new VideoDownloadRunnable(this, url, filePath)).start();
        }
    }

    /**
     * The dividers and the chat button show only for a followed user. The remark button is hidden
     * in both states, and the follow button text switches between cancel and add.
     */
    private void updateFollowState(boolean isFocus) {
        findViewById(R.id.divideLeftView).setVisibility(isFocus ? View.VISIBLE : View.GONE);
        findViewById(R.id.divideRightView).setVisibility(isFocus ? View.VISIBLE : View.GONE);
        remarkView.setVisibility(View.GONE);
        chatButton.setVisibility(isFocus ? View.VISIBLE : View.GONE);
        followButton.setText(isFocus ? R.string.follow_cancel : R.string.follow_add);
    }

    /**
     * Converts buddyParams into the contact that showVideo, playVideo and the chat and face clicks
     * read later.
     */
    private void bindBuddyInfo() {
        contact = ImManager.toContactBean(buddyParams);

        nicknameText.setText(contact.getName());
        String avatarUrl = StringUtils.buildThumbUrl("http://img.media.example:80/", contact.avatarKey);
        ImageLoaderHolder.getBitmapUtils(getApplicationContext()).display(avatarImage, avatarUrl);

        // With an empty emotionMood, the user_info_text format receives the at_platform string;
        // otherwise it receives the mood unchanged.
        String description = getString(R.string.user_info_text, TextUtils.isEmpty(contact.emotionMood) ? getString(R.string.at_platform) : contact.emotionMood);
        infoText.setText(description);
        // Fetches the face clip ahead of time so a later tap on the face can play it from the
        // cache.
        downloadFile(contact.userId, contact.avatarThumbKey);
    }

    /**
     * Looks every view up in the current content view, so it must run after each setContentView of
     * activity_user. The save switch starts on only when pIsSave is the string "1".
     */
    private void initViews() {
        saveSwitch = (SlideSwitch) findViewById(R.id.saveSwitch);
        remarkView = findViewById(R.id.remarkButton);
        remarkView.setOnClickListener(this);
        findViewById(R.id.backButton).setOnClickListener(this);
        chatButton = (Button) findViewById(R.id.chatButton);
        chatButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.titleNameText)).setText(R.string.user_center_title);
        avatarImage = (MaskImage) findViewById(R.id.userFace);
        followButton = (Button) findViewById(R.id.followButton);
        followButton.setOnClickListener(this);
        nicknameText = (TextView) findViewById(R.id.nicknameText);
        infoText = (TextView) findViewById(R.id.userInfoText);
        findViewById(R.id.userFace).setOnClickListener(this);
        saveSwitch.setState(buddyParams != null && "1".equals(buddyParams.pIsSave));
        saveSwitch.setSlideListener(slideListener);
    }

    /**
     * Replaces the profile layout with a centered 250 by 250 dp round video on the dialog color.
     * The container and video view are built on the first call and reused on later ones.
     */
    private void showVideo() {
        isShowingVideo = true;
        if (videoContainer == null) {
            videoContainer = new RelativeLayout(this);
            int blue = getResources().getColor(R.color.dialog_color);
            videoContainer.setBackgroundColor(blue);

            videoView = new RoundVideo(this);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(CircleBitmapHelper.dpToPx(this, 250.0F),
                    CircleBitmapHelper.dpToPx(this, 250.0F));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(layoutParams);

            videoContainer.addView(videoView);
        }
        setContentView(videoContainer);
        // A new click listener is attached on every call, including when the container is reused.
        videoView.setOnClickListener(new UserInfoClickListener(this));

        ImageView head = videoView.getHead();
        head.setTag(StringUtils.buildThumbUrl("http://img.media.example:80/", contact.avatarKey));
        ImageLoaderHolder.getBitmapUtils(getApplicationContext()).display(head,
                StringUtils.buildThumbUrl("http://img.media.example:80/", contact.avatarKey));

        // Playback starts 200 ms later through PlayVideoRunnable, after the video container has
        // become the content view.
        Handler handler = new Handler();
        handler.postDelayed(new PlayVideoRunnable(this), 200);
    }

    /**
     * Uses the same cache path that downloadFile writes, whether or not that download has
     * finished.
     */
    final void playVideo() {
        videoView.setUrl(StringUtils.buildCachePath(contact.avatarThumbKey));
        videoView.play();
    }

    /**
     * Does nothing if the video was never shown; onDestroy calls it before stopping the download.
     */
    private void releaseVideo() {
        if (videoView != null) {
            videoView.complete();
        }
    }

    /**
     * A buddy-params event marks this user as followed and refreshes the buttons; while the video
     * view shows, restoreLayout shows the new state.
     */
    @Override
    public void onBuddyParams(IMSDKJni.BuddyParams buddyParams) {
        super.onBuddyParams(buddyParams);
        // Set for any buddy-params event; the shown code does not compare it with this user's id.
        isFocus = true;
        if (!isShowingVideo) {
            updateFollowState(isFocus);
        }
    }

    @Override
    public void onConnected() {
        super.onConnected();
        // Every connection event shows the contact-add tip.
        ToastUtil.show(this, R.string.contact_add_tip);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backButton) {
            finish();
        } else if (v.getId() == R.id.remarkButton) {
            // The remark name is capped at 10 characters by the length filter, and
            // InputDialogListener handles both OK and cancel with this edit text.
            SearchField input= new SearchField(this);
            EditText editText = input.getEditText();
            InputFilter[] filters = {new InputFilter.LengthFilter(10)};
            editText.setFilters(filters);

            InputDialogListener listener = new InputDialogListener(this, editText);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
            builder.setPositiveButton(R.string.ok, listener);
            builder.setNegativeButton(R.string.cancel, listener);
            builder.setTitle(R.string.remark_name_title);
            builder.setView(input);
            builder.show();
        } else if (v.getId() == R.id.chatButton) {
            // FileItem fields carry contact values under other names, as the main screen's grid
            // reads them: name holds the face clip, faceUrl the user id, videoPath the name, and
            // desc the head.
            Contact c = ImManager.toContactBean(buddyParams);

            FileItem fileItem = new FileItem();
            fileItem.name = c.avatarThumbKey;
            fileItem.faceUrl = c.userId;
            fileItem.videoPath = c.getName();
            fileItem.desc = c.avatarKey;
            // The save switch state travels to the main screen as selected.
            fileItem.selected = saveSwitch.getState();

            Intent mainIntent = new Intent(UserInfoActivity.this, MainActivity.class);
            startActivity(mainIntent);
            // Posted after MainActivity is started, with count 2, just before this screen closes.
            // EventBus delivers the plain post only to subscribers registered at that moment.
            EventBus.getDefault().post(new ChainedOptions(fileItem).setCount(2));
            finish();
        } else if (v.getId() == R.id.followButton) {
            // Followed users get an unfollow confirmation first. Others are added as buddies at
            // once, and onAddDone binds the profile if it was missing.
            if (ImManager.getInstance().isBuddy(userId)) {
                UnfollowDialogListener listener = new UnfollowDialogListener(this);

                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
                builder.setPositiveButton(R.string.ok, listener);
                builder.setNegativeButton(R.string.cancel, listener);
                builder.setTitle(R.string.follow_cancel_confirm);
                builder.show();
            } else {
                ImManager.getInstance().addBuddy(userId);
            }
        } else if (v.getId() == R.id.userFace) {
            // The video needs a bound contact, which exists only after buddy params were found.
            if (contact != null) {
                showVideo();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user);

        downloadDao = DownloadService.getDownloadManager(getApplicationContext());

        // Saved state takes precedence over the intent, so the follow flag from before recreation
        // is kept and not recomputed from isBuddy.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getString(EXTRA_USER_ID);
            isFocus = savedInstanceState.getBoolean("isFocus");
            isShowingVideo = savedInstanceState.getBoolean("isShowVideo");
        } else {
            userId = getIntent().getStringExtra(EXTRA_USER_ID);
            isFocus = ImManager.getInstance().isBuddy(userId);
        }

        // When this is null the profile stays unbound until onAddDone loads it.
        buddyParams = (IMSDKJni.BuddyParams) ImManager.getInstance().getContact(userId, true);
        initViews();
        updateFollowState(isFocus);
        if (buddyParams != null) {
            bindBuddyInfo();
        }
        // A restored video view comes back over the bound profile, as a tap on the face opens it.
        if (isShowingVideo && contact != null) {
            showVideo();
        }
    }

    @Override
    protected void onDestroy() {
        releaseVideo();
        // A DbException while stopping the download is only printed, and destruction continues.
        if (downloadInfo != null && downloadDao != null) {
            try {
                downloadDao.stopDownload(downloadInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        // Back while the video shows returns to the profile and consumes the key instead of
        // finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK && isShowingVideo) {
            restoreLayout();
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_USER_ID, userId);
        outState.putBoolean("isFocus", isFocus);
        outState.putBoolean("isShowVideo", isShowingVideo);
    }

    /**
     * Loads and binds the profile only when onCreate found no buddy params; later add events leave
     * an already bound profile unchanged.
     */
    @Override
    public void onAddDone() {
        super.onAddDone();
        if (buddyParams == null) {
            buddyParams = (IMSDKJni.BuddyParams) ImManager.getInstance().getContact(userId, true);
            bindBuddyInfo();
        }
    }

    /**
     * Setting the content view again drops the video container, so the views are found and bound
     * anew. isShowingVideo is cleared last.
     */
    protected void restoreLayout() {
        setContentView(R.layout.activity_user);
        initViews();
        updateFollowState(isFocus);
        if (buddyParams != null) {
            bindBuddyInfo();
        }
        isShowingVideo = false;
    }
}
