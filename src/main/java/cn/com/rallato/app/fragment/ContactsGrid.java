/*
 * Shows sessions as a four-column grid of tiles, followed by four fixed share targets and a
 * trailing entry marked sizeIndex -2, and tracks each tile's upload status. loadItems builds the
 * list on a worker thread and hands it to the UI thread through the handler. EventBus events
 * reload that list, add a contact, or record a ResultCode per title in resultCodes. updateItemView
 * reads that status when a tile is drawn, and icons missing from the cache are fetched on a pool
 * of five threads.
 */
package cn.com.rallato.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.GridView;
import android.widget.ImageView;

import cn.com.rallato.app.FileItem;
import cn.com.rallato.app.R;
import cn.com.rallato.app.activity.MainActivity;
import cn.com.rallato.app.activity.MainTouchListener;
import cn.com.rallato.ii.bean.GeoItem;
import cn.com.rallato.ii.download.DownloadManager;
import cn.com.rallato.ii.download.DownloadService;
import cn.com.rallato.groupavatar.ImManager;
import cn.com.rallato.ii.parcel.ChainedOptions;
import cn.com.rallato.ii.parcel.ResultCode;
import cn.com.rallato.ii.util.CircleBitmapHelper;
import cn.com.rallato.ii.util.ImageLoaderHolder;
import cn.com.rallato.ii.util.StatHelper;
import cn.com.rallato.ii.util.StringUtils;
import cn.com.rallato.ui.view.HackeyGrid;

import com.lidroid.xutils.BitmapUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContactsGrid extends Fragment {
	BitmapUtils bitmapUtils;
    ContactsAdapter adapter;
    /**
     * Tiles in display order; index 0 is the front, where moved and newly added items go.
     */
    List items = new ArrayList();
    /**
     * Maps a tile title to the last ResultCode with a positive code received for it; since this is
     * a Hashtable, null titles must never reach it.
     */
    private Hashtable resultCodes = new Hashtable();
    private Hashtable tagMap = new Hashtable();
    HackeyGrid grid;
    boolean loading = false;
    GeoItem qzoneItem = new GeoItem();
    GeoItem momentsItem = new GeoItem();
    GeoItem weiboItem = new GeoItem();
    GeoItem wechatItem = new GeoItem();
    EventBus eventBus;
    int columnWidth;
    DownloadManager downloadManager;
    ExecutorService executor = Executors.newFixedThreadPool(5);
    private Handler handler = new ContactsGridHandler(this);
    boolean scrollPending = false;
    boolean scrollable;
    /**
     * In edit mode the tiles shake and show their delete buttons. In click mode, while the camera
     * is scrolled away, a tap brings a tile to the front and a long press enters edit mode;
     * otherwise the tiles take the main screen's touches, which photograph and record.
     */
    boolean editMode;
    boolean clickMode;
    MainTouchListener touchListener;
	View.OnLongClickListener longClickListener = new GridLongClickListener(this);
	View.OnClickListener clickListener = new GridClickListener(this);

    /**
     * Zero means no status is recorded for the title, since onEventMainThread stores only positive
     * codes; updateItemView then takes its default branch.
     */
    private int getCode(String title) {
        ResultCode r = (ResultCode) resultCodes.get(title);
        return r != null ? r.code : 0;
    }

    /**
     * Each call starts a new thread for RefreshRunnable, and onCreateView calls it, so every view
     * creation starts one.
     */
    private void startRefresh() {
        Thread thread = new Thread(new RefreshRunnable(this));
        thread.start();
    }

    /**
     * Draws one tile's upload state from its title's code: 1 shows the spinning indicator, 2 fades
     * in a tick, 3 fades in a forward arrow, and anything else hides both. The item_uploading
     * background must be Animatable, or the cast throws for codes 1 to 3.
     */
    final void updateItemView(GeoItem item, View view, boolean shouldScroll) {
        ImageView uploading = (ImageView) view.findViewById(R.id.item_uploading);
        ImageView tick = (ImageView) view.findViewById(R.id.item_tick);
        Drawable loading = uploading.getBackground();
        String title = item.getTitle();
        if (TextUtils.isEmpty(title)) {
            return;
        }
        int code = getCode(title);
        Message msg;
        switch (code) {
            case 1:
                uploading.setVisibility(View.VISIBLE);
                ((Animatable) loading).start();
                tick.clearAnimation();
                tick.setVisibility(View.GONE);
                break;
            case 2:
                uploading.setVisibility(View.GONE);
                ((Animatable) loading).stop();
                tick.clearAnimation();
                tick.setBackgroundResource(R.drawable.tick);
                tick.setVisibility(View.VISIBLE);
                tick.startAnimation(createFadeAnimation());
                // One second after the tick appears, message 3 carrying the title goes to the
                // handler.
                msg = handler.obtainMessage();
                msg.what = 3;
                msg.obj = item.getTitle();
                handler.sendMessageDelayed(msg, 1000);
                break;
            case 3:
                uploading.setVisibility(View.GONE);
                ((Animatable) loading).stop();
                tick.clearAnimation();
                tick.setBackgroundResource(R.drawable.forward);
                tick.setVisibility(View.VISIBLE);
                tick.startAnimation(createFadeAnimation());
                msg = handler.obtainMessage();
                msg.what = 3;
                msg.obj = item.getTitle();
                handler.sendMessageDelayed(msg, 1000);
                break;
            default:
                uploading.setVisibility(View.GONE);
                tick.clearAnimation();
                tick.setVisibility(View.GONE);
        }
    }

    /**
     * Dedupes by faceUrl, which serves as the tile title, so a known title is only moved to the
     * front. Otherwise a new tile takes subtitle from desc, text from videoPath, sizeIndex from
     * type, note from name and the selected flag, and goes in at index 0. Null input is ignored.
     */
    void addFileItem(FileItem fi) {
        if (fi == null) {
            return;
        }
        String title = fi.faceUrl;
        boolean moved = moveToFront(title, true);
        if (!moved) {
            GeoItem geo = new GeoItem();
            geo.title = title;
            geo.subtitle = fi.desc;
            geo.text = fi.videoPath;
            geo.sizeIndex = fi.type;
            geo.note = fi.name;
            geo.selected = fi.selected;
            if (items != null) {
                items.add(0, geo);
                if (adapter != null) {
                    handler.sendEmptyMessage(2);
                }
            }
        }
    }

    /**
     * The cache path is derived from the icon source, and a download is queued only when that file
     * is absent and the source is non-empty.
     */
    private void downloadIconIfMissing(String title, String file) {
        String localPath = StringUtils.buildCachePath(file);
        File cache = new File(localPath);
        if (!cache.exists() && !TextUtils.isEmpty(file)) {
            executor.execute(new ImageDownloadRunnable(this, file, localPath));
        }
    }

    /**
     * Moves the first tile whose title matches to index 0 and returns true, even when it is
     * already there; for example, [A, B, C] with C gives [C, A, B]. An empty or null title, or no
     * match, returns false and changes nothing.
     */
    boolean moveToFront(String title, boolean notify) {
        if (!TextUtils.isEmpty(title)) {
            int i, N = items.size();
            for (i = 0; i < N; i++) {
                GeoItem item = (GeoItem) items.get(i);
                String str = item.title;
                if (str != null && str.equals(title)) {
                    items.remove(item);
                    items.add(0, item);
                    if (adapter != null && notify) {
                        handler.sendEmptyMessage(2);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs on the caller's thread; while it runs, loading is true and onEventBackgroundThread
     * drops incoming events. Sessions with sizeIndex 1 keep their icon source in note and get it
     * downloaded. The four share targets and then a fresh sizeIndex -2 entry are appended, so
     * every loaded list ends with those five.
     */
    final void loadItems() {
        loading = true;
        List sessionList = ImManager.getInstance().getSessionList();
        for (Object obj : sessionList) {
            GeoItem item = (GeoItem) obj;
	    	if (item.sizeIndex == 1) {
	        	downloadIconIfMissing(item.title, item.note);
			}
		}
        sessionList.add(wechatItem);
        sessionList.add(momentsItem);
        sessionList.add(weiboItem);
        sessionList.add(qzoneItem);
        GeoItem item = new GeoItem();
        item.sizeIndex = -2;
        sessionList.add(item);
        loading = false;
        // The new list takes over on the UI thread, with the notification, so the grid never
        // lays out a list that changed under it.
        handler.obtainMessage(2, sessionList).sendToTarget();
    }

    /**
     * Hashtable throws on a null key, which is why the title is checked first.
     */
    final void removeResultCode(String title) {
        if (title != null) {
            resultCodes.remove(title);
        }
    }

    /**
     * Swings between -2 and 2 degrees about the view's centre, 60 ms each way, reversing forever,
     * so it runs until the view's animation is cleared.
     */
    final Animation createRotateAnimation() {
        Animation ra = new RotateAnimation(-2, 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setRepeatMode(Animation.REVERSE);
        ra.setRepeatCount(Animation.INFINITE);
        ra.setDuration(60);
        ra.setInterpolator(new AccelerateDecelerateInterpolator());
        return ra;
    }

    /**
     * Does nothing if a tile with that title exists; otherwise it asks ImManager for the session
     * and puts it at the front, fetching its icon when sizeIndex is 1. It does not notify the
     * adapter; its caller does.
     */
    private void addSessionIfMissing(String contact) {
        for (Object item : items) {
            GeoItem session = (GeoItem) item;
            String title = session.title;
            if (title != null && title.equals(contact)) {
                return;
            }
        }
        GeoItem item = ImManager.getInstance().getSession(contact);
        if (items != null && item != null) {
            items.add(0, item);
	    	if (item.sizeIndex == 1) {
	        	downloadIconIfMissing(item.title, item.note);
			}
        }
    }

    /**
     * Fades alpha from 0.6 to 0.9 over 300 ms; without fillAfter, the view returns to its own
     * alpha when the animation ends.
     */
    private AlphaAnimation createFadeAnimation() {
        AlphaAnimation fade = new AlphaAnimation(0.6f, 0.9f);
        fade.setDuration(300);
        return fade;
    }

    public void setTouchListener(MainTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Turning scrolling off also drops any pending scroll. Whether scrolling is on or off, an
     * existing grid is scrolled back to its first position.
     */
    public void setScrollable(boolean scrollable) {
        if (!scrollable && scrollPending) {
            scrollPending = false;
        }
        this.scrollable = scrollable;
        if (grid != null) {
            grid.setScrollable(this.scrollable);
            grid.smoothScrollToPosition(0);
        }
    }

    /**
     * Acts only on RESULT_OK with exactly one FileItem under select_contact, which then reaches
     * the handler as message 4 after 100 ms; with RESULT_OK, data must be non-null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            ArrayList files = (ArrayList) extras.getSerializable("select_contact");
            if (files != null && files.size() == 1) {
                FileItem file = (FileItem) files.get(0);
                Message msg = handler.obtainMessage();
                msg.what = 4;
                msg.obj = file;
                handler.sendMessageDelayed(msg, 100);
            }
        }
    }

    /**
     * Registers for EventBus events here and unregisters in onDestroy. The share targets get
     * sizeIndex 100, a title that serves as their key in resultCodes and moveToFront, and a
     * visible label in text.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
        downloadManager = DownloadService.getDownloadManager(getActivity().getApplicationContext());
        weiboItem.sizeIndex = 100;
        qzoneItem.sizeIndex = 100;
        momentsItem.sizeIndex = 100;
        wechatItem.sizeIndex = 100;

        weiboItem.title = "s_wb";
        qzoneItem.title = "s_qzon";
        momentsItem.title = "s_wxc";
        wechatItem.title = "s_wxf";

        weiboItem.text = "微博";
        qzoneItem.text = "QQ空间";
        momentsItem.text = "朋友圈";
        wechatItem.text = "微信好友";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        bitmapUtils = ImageLoaderHolder.getBitmapUtils(context.getApplicationContext());
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.avatar_bg);
        adapter = new ContactsAdapter(this);
        int padding = CircleBitmapHelper.dpToPx(context, 3);
        int screenWidth = MainActivity.screenWidth;
        // Each of the four columns loses five paddings; for example, a 1080 px screen with 3 dp as
        // 9 px gives 270 - 45 = 225 px. MainActivity.screenWidth must be set before this runs.
        columnWidth = screenWidth / 4 - 5 * padding;
        grid = new HackeyGrid(context);
        grid.setPadding(padding, padding + 22, padding, padding);
        grid.setAdapter(adapter);
        grid.setScrollable(scrollable);
        grid.setColumnWidth(columnWidth);
        grid.setNumColumns(4);
        grid.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        grid.setVerticalSpacing(padding);
        grid.setSelector(R.color.grid_selector);
        // With clipping off, tiles can draw past their cells and the grid's padding.
        grid.setClipChildren(false);
        grid.setClipToPadding(false);
        grid.setBListener(new GridConfirmListener(this));
        startRefresh();
        return grid;
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    public void onEventBackgroundThread(ChainedOptions ci) {
        // Events that arrive during a load are dropped, not queued.
        if (!loading) {
            // Count 1 reloads the whole list, count 2 adds one contact on the UI thread, where the
            // list is read, and other counts are ignored.
            if (ci.count == 1) {
                loadItems();
            } else if (ci.count == 2) {
                handler.obtainMessage(4, ci.contact).sendToTarget();
            }
        }
    }

    /**
     * The message is the tile title. Only positive codes are stored, so a code of 0 or less keeps
     * the earlier status, but the session still gets a tile and the grid is redrawn. For example,
     * code 2 for X makes X's tile show the tick on its next bind.
     */
    public void onEventMainThread(ResultCode rc) {
        String message = rc.message;
        if (message != null) {
            if (rc.code > 0) {
                resultCodes.put(message, rc);
            }
            addSessionIfMissing(message);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatHelper.trackPageEnd(getActivity(), "会话列表");
        StatHelper.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        StatHelper.trackPageStart(getActivity(), "会话列表");
        StatHelper.onResume(getActivity());
        bitmapUtils.resume();
    }
}
