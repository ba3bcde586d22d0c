/*
 * Lets the user pick video and colour effects for the clip in PreviewActivity. Each choice edits
 * the FxSetting this page was built with in place, then asks the activity to apply it. A gallery
 * lists either local effects, read from the cache's video folder into a static list shared by all
 * instances, or the activity's remote list, and two tabs switch between them. A panel with a
 * WheelRuler sets where the effect starts, and BeanWrapper events add new local effects just
 * before the trailing add entry.
 */
package cn.com.rallato.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.app.activity.EffectChecker;
import cn.com.rallato.app.activity.PreviewActivity;
import cn.com.rallato.ii.bean.EffectItem;
import cn.com.rallato.ii.parcel.BeanWrapper;
import cn.com.rallato.ii.util.BitmapDecoder;
import cn.com.rallato.ii.util.StatHelper;
import cn.com.rallato.ui.view.ItemAdapter;
import cn.com.rallato.ui.view.WheelRuler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class EffactEdit extends Fragment implements View.OnClickListener {
    private View rootView;
    private TextView originalToggle;
    private TextView fxToggle;
    private TextView remoteTab;
    private TextView localTab;
    private TextView clearButton;
    private TextView panelButton;
    private View panelView;
    private WheelRuler ruler;
    private File cacheDir;
    ArrayList effectList;
    EventBus eventBus;
    int tabIndex = 0;
    /**
     * Last applied path, so tapping the same effect again does nothing; the clear button resets
     * it.
     */
    private String lastVideoFx = "";
    private String lastColorFx = "";
    /**
     * Built once from disk and kept across instances; it is rebuilt only when it is null or empty.
     */
    static ArrayList effectItems;
    IjkMediaPlayer.FxSetting fxSetting;
    /**
     * Clip length in seconds, the same unit as EffectItem.duration and the ruler's maximum.
     */
    float duration;
    private ItemAdapter adapter;
    private Gallery gallery;

    /**
     * Every effect choice writes to this settings object, and every end time is capped by this
     * clip length.
     */
    public EffactEdit(IjkMediaPlayer.FxSetting fxSetting, float duration) {
        super();
        this.fxSetting = fxSetting;
        this.duration = duration;
    }

    /**
     * For the system, which makes the page again when it restores the preview; PreviewActivity then
     * puts its own page in place of this one.
     */
    public EffactEdit() {
        super();
    }

    /**
     * A missing root gives an empty list. Otherwise the list starts with a none entry with an
     * empty path. It then holds one entry per subfolder containing f.mp4, with pic.jpg as its
     * picture and its length converted from ms to seconds (2500 gives 2.5). It ends with an add
     * entry using the add_fx icon. Folders without f.mp4 are skipped, and their order follows
     * listFiles, which is unspecified.
     */
    static ArrayList buildEffectList(File root) {
        ArrayList items = new ArrayList();
        if (root != null && root.exists()) {
            EffectItem item = new EffectItem();
            item.title = "无";
            item.videoPath = "";
            items.add(item);
            File[] list = root.listFiles();
            for (File file : list) {
                String title = file.getName();
                String path = file.getAbsolutePath() + "/f.mp4";
                File video = new File(path);
                if (video.exists()) {
                    item = new EffectItem();
                    item.title = title;
                    item.videoPath = file.getAbsolutePath() + "/f.mp4";
                    item.picPath = file.getAbsolutePath() + "/pic.jpg";
                    item.duration = BitmapDecoder.getVideoDuration(item.videoPath) * 0.001f;
                    items.add(item);
                }
            }
            item = new EffectItem();
            item.title = "add";
            item.videoPath = "";
            item.iconRes = R.drawable.add_fx;
            items.add(item);
        }
        return items;
    }

    /**
     * Returns at once; the caching runs on a new thread.
     */
    public static void cacheVideos(Context context) {
        Thread thread = new Thread(new VideoCacheRunnable(context));
        thread.start();
    }
    /**
     * An empty path clears the video and audio effects and disables the timing panel. For the add
     * entry it then opens the effect picker instead of refreshing the preview, and add is never
     * skipped as a repeat. Any other effect starts at the ruler's position and stops 0.3 s after
     * its length, capped at the clip length: start 4, length 2.5 and clip 6 give 6.8, capped to 6.
     */
    void applyVideoEffect(EffectItem item) {
        if (lastVideoFx.equals(item.videoPath) && item.iconRes != R.drawable.add_fx) {
            return;
        }
        lastVideoFx = item.videoPath == null ? "" : item.videoPath;
        if (TextUtils.isEmpty(item.videoPath)) {
            fxSetting.videoFx = "";
            fxSetting.audioFx = "";
            panelButton.setEnabled(false);
            if (item.iconRes == R.drawable.add_fx) {
                Intent intent = EffectChecker.createIntent(getActivity(), 1);
                getActivity().startActivity(intent);
                return;
            }
        } else {
            panelButton.setEnabled(true);
            fxSetting.videoFx = item.videoPath;
            fxSetting.audioFx = item.videoPath;
            fxSetting.fx = true;
            fxSetting.start = ruler.getStartPos();
            fxSetting.fps = 10;
            float stop = fxSetting.start + item.duration + 0.3f;
            fxSetting.stop = stop < duration ? stop : duration;
        }
        applyPreview();
    }
    
    /**
     * A null path is treated as empty and clears the colour effect.
     */
    void applyColorEffect(String path) {
        if (lastColorFx.equals(path)) {
            return;
        }
        lastColorFx = path == null ? "" : path;
        if (TextUtils.isEmpty(path)) {
            fxSetting.colorFx = "";
        } else {
            fxSetting.colorFx = path;
        }
        applyPreview();
    }
    /**
     * Needs cacheDir, which onCreateView sets before this call; the local list is shown first,
     * matching tabIndex 0.
     */
    private void initGallery() {
        if (effectItems == null || effectItems.size() == 0) {
            effectItems = buildEffectList(new File(cacheDir, "video"));
        }
        gallery = (Gallery) rootView.findViewById(R.id.effect_gallery);
        gallery.setSpacing(20);
        adapter = new ItemAdapter(getActivity());
        adapter.setItems(effectItems);
        gallery.setAdapter(adapter);
        gallery.setOnItemClickListener(new EffectItemClickListener(this));
    }
    /**
     * The page works only inside PreviewActivity; any other host fails this cast.
     */
    private void applyPreview() {
        ((PreviewActivity) getActivity()).applyFxSetting();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            // Without data, the page is shown with an empty path.
            String path = data == null ? "" : data.getStringExtra("dir");
            ((PreviewActivity) getActivity()).showPage(1, path);
        }
    }
    /**
     * Audio used when effects are switched on with fx_enabled_toggle.
     */
    private String defaultAudioPath = "/storage/emulated/0/img/voice.mp4";
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.remote_fx_entry:
                // Items are swapped only on an actual tab change; tab 1 is the activity's remote
                // list and tab 0 the local one.
                if (tabIndex != 1) {
                    adapter.setItems(effectList);
                    remoteTab.setTextColor(getResources().getColor(R.color.colorAccent));
                    localTab.setTextColor(Color.WHITE);
                }
                tabIndex = 1;
                break;
            case R.id.local_fx_entry:
                if (tabIndex != 0) {
                    adapter.setItems(effectItems);
                    localTab.setTextColor(getResources().getColor(R.color.colorAccent));
                    remoteTab.setTextColor(Color.WHITE);
                }
                tabIndex = 0;
                break;

            case R.id.fx_toggle:
				// Flips the ori flag; the fx_toggle text stays highlighted while the flag is on.
				fxSetting.ori = !fxSetting.ori;
                originalToggle.setTextColor(fxSetting.ori ? getResources().getColor(R.color.colorAccent) : Color.WHITE);
                applyPreview();
                break;
				
            // Resetting the last paths lets the same effects be picked again later; the preview is
            // not refreshed here.
            case R.id.clear_fx_button:
				fxSetting.colorFx = "";
                fxSetting.videoFx = "";
                lastColorFx = "";
                lastVideoFx = "";
                ((PreviewActivity) getActivity()).ensureFramesDir();
                break;

            case R.id.panel_toggle:
                panelView.setVisibility(View.VISIBLE);
                break;

            case R.id.fx_enabled_toggle:
                fxSetting.fx = !fxSetting.fx;
				fxSetting.audioFx = fxSetting.fx ? defaultAudioPath : "";
                fxToggle.setTextColor(fxSetting.fx ? getResources().getColor(R.color.muted_color) : Color.WHITE);
                applyPreview();
                break;
            // Confirming the panel runs the effect from the ruler's position to the end of the
            // clip, not just for the effect's own length.
            case R.id.panel_ok:
                panelView.setVisibility(View.GONE);
                fxSetting.start = ruler.getStartPos();
                fxSetting.stop = duration;
                applyPreview();
                break;
            case R.id.panel_cancel:
                panelView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        eventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_effact_edit, container, false);
        PreviewActivity activity = (PreviewActivity) getActivity();
        cacheDir = activity.cacheDir;
        panelView = rootView.findViewById(R.id.panel_layout);
                ruler = (WheelRuler) panelView.findViewById(R.id.time_ruler);
        ruler.setMax(duration);
        clearButton = (TextView) rootView.findViewById(R.id.clear_fx_button);
        clearButton.setOnClickListener(this);
        originalToggle = (TextView) rootView.findViewById(R.id.fx_toggle);
        originalToggle.setOnClickListener(this);
        fxToggle = (TextView) rootView.findViewById(R.id.fx_enabled_toggle);
        fxToggle.setOnClickListener(this);
        remoteTab = (TextView) rootView.findViewById(R.id.remote_fx_entry);
        remoteTab.setOnClickListener(this);
        localTab = (TextView) rootView.findViewById(R.id.local_fx_entry);
        localTab.setOnClickListener(this);
        initGallery();
        // Fetched after initGallery; it is first shown when the remote tab is tapped.
        effectList = activity.getEffectList();
        panelButton = (TextView) rootView.findViewById(R.id.panel_toggle);
        panelButton.setOnClickListener(this);
        // Stays disabled until a video effect that has a file is applied.
        panelButton.setEnabled(false);
        View ok = rootView.findViewById(R.id.panel_ok);
        ok.setOnClickListener(this);
        View cancel = rootView.findViewById(R.id.panel_cancel);
        cancel.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    public void onEventMainThread(BeanWrapper bean) {
        // Inserts before the last entry so "add" stays last. Requires the built list, i.e. at least
        // "none" and "add".
        if (effectItems != null && effectItems.size() > 1) {
            effectItems.add(effectItems.size() - 1, bean.contact);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        StatHelper.trackPageEnd(getActivity(), "视频特效");
        StatHelper.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        StatHelper.trackPageStart(getActivity(), "视频特效");
        StatHelper.onResume(getActivity());
    }
}
