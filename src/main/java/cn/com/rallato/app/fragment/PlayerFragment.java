package cn.com.rallato.app.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.app.StoragePaths;
import cn.com.rallato.app.activity.MainActivity;
import cn.com.rallato.ii.response.ApiResponse;
import cn.com.rallato.ii.bean.GeoItem;
import cn.com.rallato.ii.download.DownloadCallback;
import cn.com.rallato.ii.download.DownloadInfo;
import cn.com.rallato.ii.download.DownloadManager;
import cn.com.rallato.ii.download.DownloadService;
import cn.com.rallato.ii.imsdkjni.IMSDKJni;
import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.message.MessageEntity;
import cn.com.rallato.ii.parcel.ChainedOptions;
import cn.com.rallato.ii.share.ShareActivity;
import cn.com.rallato.ii.share.ShareInfo;
import cn.com.rallato.ii.util.CircleBitmapHelper;
import cn.com.rallato.ii.util.FileUtils;
import cn.com.rallato.ii.util.ImageLoaderHolder;
import cn.com.rallato.ii.util.MediaUtils;
import cn.com.rallato.ii.util.NotificationType;
import cn.com.rallato.ii.util.NotificationUtils;
import cn.com.rallato.ii.util.ScreenUtils;
import cn.com.rallato.ii.util.StringUtils;
import cn.com.rallato.ii.util.ToastUtil;
import cn.com.rallato.ui.view.DragLayout;
import cn.com.rallato.ui.view.OnProgressListener;
import cn.com.rallato.ui.view.OnSwitchListener;
import cn.com.rallato.ui.view.OnValueChangedListener;
import cn.com.rallato.ui.view.RoundProgress;
import cn.com.rallato.ui.view.RoundVideo;
import cn.com.rallato.ui.view.VideoView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class PlayerFragment extends Fragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, View.OnClickListener, OnSwitchListener, OnProgressListener {
    VideoView videoView;
    ImageView coverImage;
    TextView saveButton;
    TextView shareButton;
    private ProgressBar progressBar;
    RoundProgress downloadProgress;
    RoundVideo roundVideoView;
    public GeoItem place;
    private View coverLayout;
    BitmapUtils bitmapUtils;
    String currentPath = "";
    private View rootView;
    public int unreadCount;
    private boolean wasPlayingBeforePause;
    private TextView titleView;
    private View topBar;
    private TextView countView;
    OnValueChangedListener dragListener;
    ViewGroup.LayoutParams dragLayoutParams;
    int screenHeight;
    int screenWidth;
    MessageEntity currentMessage;
    IMSDKJni imSdk;
    View.OnLayoutChangeListener layoutChangeListener;
    Marker marker;
    ArrayList<MessageEntity> messages;
    TextView nameView;
    UiSettings uiSettings;
    MapView mapView;
    TextView distanceView;
    private String distanceFormat = "距离: %s 公里, %s";
    private DownloadManager downloadManager;
    DownloadInfo currentDownload;
    PlayerBitmapLoadCallback displayCallback = new PlayerBitmapLoadCallback(this);
    DownloadCallback downloadListener = new PlayerDownloadListener(this);
    DragLayout dragLayout;
    double degreeToRadianDivisor = 57.2940041824623;

    private void updateMarkerIcon() {
        try {

            if (currentMessage != null && currentMessage.avatar != null) {
                String avatarThumb = "";
                String[] temp = currentMessage.avatar.split("###");
                if (temp.length > 0) {
                    avatarThumb = temp[0];
                    if (!TextUtils.isEmpty(avatarThumb) && avatarThumb.startsWith("http://") == false && !avatarThumb.contains("/")) {
                        avatarThumb = "http://img.videoapp.example:80/" + avatarThumb;
                    }
                }
                avatarThumb = StringUtils.buildThumbUrl("http://img.videoapp.example:80/", avatarThumb);
                File imageFile = bitmapUtils.getBitmapFileFromDiskCache(avatarThumb);
                if (imageFile == null) {
                    imageFile = bitmapUtils.getBitmapFileFromDiskCache(StringUtils.buildThumbUrl("http://img.videoapp.example:80/", place.subtitle));
                }
                if (imageFile != null) {
                    avatarThumb = imageFile.getAbsolutePath();
                }
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(CircleBitmapHelper.loadCircleBitmap(getActivity(), avatarThumb));
                marker.setIcon(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMap(View toggle) {
        mapView.showZoomControls(false);

        BaiduMap map = mapView.getMap();
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(CircleBitmapHelper.loadCircleBitmap(getActivity(), ""));
        MarkerOptions opt = new MarkerOptions().position(place.location).icon(bitmap).zIndex(9);
        marker = (Marker) map.addOverlay(opt);

        uiSettings = map.getUiSettings();
        uiSettings.setZoomGesturesEnabled(false);

        bitmap = BitmapDescriptorFactory.fromBitmap(CircleBitmapHelper.loadCircleBitmap(getActivity(), ""));
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, false, bitmap);
        map.setMyLocationConfigeration(config);
        map.setOnMapDoubleClickListener(new PlayerDoubleClickListener(this, toggle));
        layoutChangeListener = new PlayerLayoutChangeListener(this, map);
        mapView.addOnLayoutChangeListener(layoutChangeListener);

    }

    private void showCurrentMessage() {
        if (messages.size() == 0) return;
        saveButton.setEnabled(false);
        shareButton.setEnabled(false);
        this.countView.setText(new StringBuilder(String.valueOf(unreadCount > 0 ? unreadCount-- : 0)).toString());
        currentMessage = messages.get(0);
        if (currentMessage != null) {
            switch (currentMessage.flags) {
                case 1: {
                    downloadProgress.setVisibility(View.GONE);
                    downloadProgress.setProgress(1);
                    coverLayout.setVisibility(View.GONE);
                    marker.setPosition(currentMessage.location);
                    titleView.setText(currentMessage.content);
                    coverImage.setVisibility(View.VISIBLE);
                    bitmapUtils.display(coverImage, currentMessage.title, displayCallback);
                    currentPath = "";
                    videoView.setVideoPath(currentPath);
                    break;
                }
                case 2: {
                    marker.setPosition(currentMessage.location);
                    ApiResponse apiResponse = (ApiResponse) currentMessage;
                    titleView.setText(apiResponse.content);
                    String url = apiResponse.progressKey;
                    File targetFile = new File(url);
                    if (targetFile.exists()) {
                        coverImage.setVisibility(View.GONE);
                        currentPath = apiResponse.progressKey;
                        videoView.setVideoPath(currentPath);
                        downloadProgress.setVisibility(View.GONE);
                        saveButton.setEnabled(true);
                        shareButton.setEnabled(true);
                    } else {
                        url = "http://img.videoapp.example:80/" + targetFile.getName();
                        try {

                            currentDownload = downloadManager.download(url, "mp4", apiResponse.progressKey, true, false, downloadListener);
                            downloadProgress.setProgress(1);
                            downloadProgress.setVisibility(View.VISIBLE);
                        } catch (DbException ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                }
            }
            nameView.setText(currentMessage.nickname);
            String videoTime = MediaUtils.formatRelativeTimeFromString("", currentMessage.sender);
            String distance = distanceText(MapFragment.lastLatLng, currentMessage.location);
            distanceView.setText(String.format(distanceFormat, distance, videoTime));

            if (currentMessage.location != null) {
                marker.setPosition(currentMessage.location);
                updateMarkerIcon();
                MapStatusUpdate centerUpdate = MapStatusUpdateFactory.newLatLng(currentMessage.location);
                mapView.getMap().animateMapStatus(centerUpdate, 200);
            }
            saveButton.setVisibility(currentMessage.height == 1 ? View.VISIBLE : View.GONE);
            shareButton.setVisibility(currentMessage.duration == 1 ? View.VISIBLE : View.GONE);
        }
    }

    // Great-circle distance in kilometres, cut to two decimals.
    String distanceText(LatLng currentLocation, LatLng latLng) {
        String result = "0";
        if (currentLocation == null || latLng == null) return result;
        double lat1 = currentLocation.latitude / degreeToRadianDivisor;
        double lon1 = currentLocation.longitude / degreeToRadianDivisor;
        double lat2 = latLng.latitude / degreeToRadianDivisor;
        double lon2 = latLng.longitude / degreeToRadianDivisor;
        double r = 6366;
        result = String.valueOf(Math.acos(Math.sin(lat1) * Math.sin(lat2) + (Math.cos(lat1) * Math.sin(lon1) * Math.cos(lat2) * Math.sin(lon2) + Math.cos(lat1) * Math.cos(lon1) * Math.cos(lat2) * Math.cos(lon2))) * r + 0.005);
        int length = result.length();
        int position = result.indexOf(".") + 3;
        return result.substring(0, position <= length ? position : length);
    }


    /**
     * Keeps a name to a single path segment.
     */
    private static String toFileName(String name) {
        return name.replaceAll("[/\\\\\\u0000]", "_");
    }

    /**
     * Playback is never suppressed.
     */
    private boolean isSuppressed() {
        return false;
    }

    @Override
    public void onProgressChanged(int totalTime, int currentTime) {
        progressBar.setMax(totalTime);
        progressBar.setProgress(currentTime);
    }

    @Override
    public void onSwitch(boolean playing, boolean fromTouch) {
        coverLayout.setVisibility(playing ? View.GONE : View.VISIBLE);
    }

    public boolean toggleDragLayout(MainActivity activity) {
        if (!dragLayout.opened) {
            activity.scrollToTop();
            dragLayout.close();
            return true; // consumed
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drag_hide_button:
            case R.id.map_view: {
                MainActivity activity = (MainActivity) getActivity();
                if (dragLayout.opened) {
                    activity.bt_click();
                    dragLayoutParams.height = 0;
                    dragLayout.hide();
                    v.setVisibility(View.GONE);
                } else {
                    activity.scrollToTop();
                    dragLayout.close();
                    v.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.videoView: {
                if (videoView.isPlaying()) videoView.pause();
                else videoView.start();
                break;
            }
            case R.id.tv_unread_count: {
                videoView.pause();
                if (currentDownload != null) {
                    try {
                        downloadManager.stopDownload(currentDownload);
                    } catch (DbException e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                }
                if (currentMessage != null) {
                    imSdk.DeleteMessage(place.title, currentMessage.statusText, currentMessage.title, currentMessage.progressKey);
                }
                if (messages.size() == 0) {
                    ((MainActivity) getActivity()).showPlayerFragment();
                    return;
                }
                messages.remove(0);
                if (messages.size() == 0) {
                    ((MainActivity) getActivity()).showPlayerFragment();
                    return;
                }
                showCurrentMessage();
                break;
            }
            case R.id.tv_save: {
                int videoFlag = currentMessage.flags == 2 ? 1 : 0;
                String targetName = String.format("%s_%s.%s", currentMessage.nickname, currentMessage.sender, videoFlag == 1 ? "mp4" : "jpg");
                String targetPath = String.format("%s/%s", StoragePaths.iiVideoDir, toFileName(targetName));
                File sourceFile;
                if (videoFlag == 1) {
                    sourceFile = new File(currentPath);
                } else {
                    sourceFile = bitmapUtils.getBitmapFileFromDiskCache(currentMessage.title);
                }
                File targetFile = new File(targetPath);
                if (targetFile != null && targetFile.exists()) {
                    ToastUtil.show(getActivity(), "文件已经保存到相册了！");
                    return;
                }
                if (sourceFile != null && sourceFile.exists()) {
                    boolean result = FileUtils.copyFile(sourceFile, targetFile);
                    if (result) {
                        ToastUtil.show(getActivity(), "文件已保存至相册");
                    }
                }
                break;
            }
            case R.id.tv_share: {
                Intent intent = new Intent(getActivity(), ShareActivity.class);
                String shareUrl = String.format("http://203.0.113.10:11080/cms/shareMsg.pb?msgId=%s", currentMessage.statusText);
                ShareInfo info = new ShareInfo("", currentMessage.content, shareUrl, currentMessage.flags == 1 ? currentMessage.title : currentPath, false, 4);
                info.imageSource = currentMessage.flags;
                intent.putExtra("shareInfo", info);
                startActivity(intent);
                break;
            }
            case R.id.drag_show_button: {
                dragLayout.open();
                break;
            }
        }

    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!isSuppressed()) {
            if (currentPath == "") return;

            videoView.reopen();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity();
        downloadManager = DownloadService.getDownloadManager(context.getApplicationContext());
        bitmapUtils = ImageLoaderHolder.getBitmapUtils(context);
        //获取屏幕参数
        screenHeight = ScreenUtils.getScreenHeight(context);
        screenWidth = ScreenUtils.getScreenWidth(context);
        imSdk = IMSDKJni.getInstance();
        dragListener = new PlayerSlideListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NotificationUtils.cancelNotification(getActivity().getApplicationContext(), NotificationType.TYPE_CANCEL_CURRENT);
        currentPath = "";
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_player2, null);
            dragLayout = (DragLayout) rootView.findViewById(R.id.draglayout);
            dragLayout.setDragListenr(dragListener);
            videoView = (VideoView) rootView.findViewById(R.id.videoView);
            coverLayout = rootView.findViewById(R.id.video_cover_layout);
            downloadProgress = (RoundProgress) rootView.findViewById(R.id.download_progress);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
            coverImage = (ImageView) rootView.findViewById(R.id.video_cover_image);
            countView = (TextView) rootView.findViewById(R.id.tv_unread_count);
            mapView = (MapView) rootView.findViewById(R.id.map_view);
            View mapToggle = rootView.findViewById(R.id.drag_hide_button);
            initMap(mapToggle);
            nameView = (TextView) rootView.findViewById(R.id.name_label);
            distanceView = (TextView) rootView.findViewById(R.id.subtitle_label);
            videoView.autoPlay = true;
            videoView.setOnPreparedListener(this);
            videoView.setOnPlayStateListener(this);
            videoView.setOnErrorListener(this);
            videoView.setOnClickListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setOnProgressChangeListener(this);
            topBar = rootView.findViewById(R.id.top_bar);
            topBar.getLayoutParams().height = screenHeight;
            View dragView = rootView.findViewById(R.id.view_virtual);
            dragLayoutParams = dragView.getLayoutParams();
            dragLayoutParams.height = screenHeight;
            countView.setOnClickListener(this);
            titleView = (TextView) rootView.findViewById(R.id.title_label);
            roundVideoView = (RoundVideo) rootView.findViewById(R.id.drag_show_button);
            roundVideoView.setBColor(getActivity().getResources().getColor(R.color.green));
            roundVideoView.setOnClickListener(this);
            saveButton = (TextView) rootView.findViewById(R.id.tv_save);
            shareButton = (TextView) rootView.findViewById(R.id.tv_share);
            shareButton.setOnClickListener(this);
            saveButton.setOnClickListener(this);
        }
        //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        roundVideoView.setUrl("");
        roundVideoView.showGroupMargins(true);
        bitmapUtils.display(roundVideoView.getHead(), StringUtils.buildThumbUrl("http://img.videoapp.example:80/", place.subtitle));

        roundVideoView.setTag(place);
        roundVideoView.setTag(R.id.glide_tag, roundVideoView);
        unreadCount = place.getRankValue();
        messages = ImManager.getInstance().getMessages(place.title, unreadCount);
        unreadCount = messages.size();
        countView.setText(new StringBuilder(String.valueOf(unreadCount)).toString());
        showCurrentMessage();
        return rootView;
    }

    @Override
    public void onDestroy() {
        de.greenrobot.event.EventBus.getDefault().post(new ChainedOptions(null));
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @TargetApi(16)
    @SuppressWarnings("deprecation")
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (!isSuppressed()) {
                    videoView.pause();
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (!isSuppressed()) {
                    videoView.start();
                }
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                if (ScreenUtils.isJellyBeanOrLater()) {
                    videoView.setBackground(null);
                } else {
                    videoView.setBackgroundDrawable(null);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        if (videoView != null && videoView.isPlaying()) {
            wasPlayingBeforePause = true;
            videoView.pause();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (currentPath != "") {
            videoView.start();
            videoView.setLooping(true);
        }
        downloadProgress.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        if (videoView != null && wasPlayingBeforePause) {
            wasPlayingBeforePause = false;
        }
    }

    private final static ColorDrawable transparentDrawable = new ColorDrawable(android.R.color.transparent);
}
