/*
 * Picks colour effects and music for the clip in PreviewActivity from a horizontal list showing
 * either the activity's effect list or its music list. Each choice is written into the shared
 * FxSetting, unless it repeats the last one, and the activity is then asked to apply it. A button
 * opens FrameSelectActivity, and its result shows page 1 of the activity.
 */
package cn.com.rallato.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.app.activity.FrameSelectActivity;
import cn.com.rallato.app.activity.PreviewActivity;
import cn.com.rallato.ii.util.SystemUtils;
import cn.com.rallato.ui.view.HorizontalListView;
import cn.com.rallato.ui.view.ItemAdapter;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class FrameEdit extends Fragment implements View.OnClickListener {
    private View rootView;
    private TextView selectButton;
    private TextView musicTab;
    private TextView effectTab;
    private TextView frameSelectButton;
    private ArrayList musicList;
    private ArrayList effectList;
    /**
     * This page writes colorFx, audioFx and fx into this object and clears its videoFx.
     */
    IjkMediaPlayer.FxSetting fxSetting;
    private HorizontalListView listView;
	/**
	 * Starts at 0 while the list first shows effects, so the first tap on either tab reloads the
	 * items.
	 */
	int tabIndex;

    private void initViews() {
        listView = (HorizontalListView) rootView.findViewById(R.id.listView);
        adapter = new ItemAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setItems(effectList);
        listView.setOnItemClickListener(new FrameEditItemClickListener(this));
    }

    private ItemAdapter adapter;
    private String lastColorFx = "";
    private String lastAudioFx = "";
    /**
     * Null counts as empty. For example, choosing a path and then null sets colorFx to that path
     * and then to an empty string, refreshing the preview each time.
     */
    final void applyColorEffect(String path) {
        if (lastColorFx.equals(path)) {
            return;
        }
        lastColorFx = path == null ? "" : path;
        fxSetting.colorFx = lastColorFx;
        applyPreview();
    }
    private TextView extraButton;

    private void applyPreview() {
        ((PreviewActivity) getActivity()).applyFxSetting();
    }

    /**
     * Any new choice, even an empty one, turns fx on before the audio path is set.
     */
    final void applyAudioEffect(String path) {
        if (lastAudioFx.equals(path)) {
            return;
        }
        lastAudioFx = path == null ? "" : path;
        fxSetting.fx = true;
        fxSetting.audioFx = lastAudioFx;
        // The movie tasks take their music from here; "none" keeps the last one.
        if (!lastAudioFx.isEmpty()) {
            PreviewActivity.musicPath = lastAudioFx;
        }
        applyPreview();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 102) {
            // Without data, the page is shown with an empty path.
            String path = data == null ? "" : data.getStringExtra("dir");
            ((PreviewActivity) getActivity()).showPage(1, path);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Started from the fragment, so the result returns to this fragment's onActivityResult
            // as request 102.
            case R.id.frame_select_button:
			    PreviewActivity activity = ((PreviewActivity) getActivity());
			    Intent intent = new Intent(activity, FrameSelectActivity.class);
				intent.putExtra("videoPath", activity.getVideoPath());
				startActivityForResult(intent, 102);
                break;
            case R.id.special_select_button:
                if (tabIndex != 1) {
                    adapter.setItems(effectList);
                }
                tabIndex = 1;
                break;
            case R.id.music_select_button:
                if (tabIndex != 2) {
                    adapter.setItems(musicList);
                }
                tabIndex = 2;
                break;
            case R.id.frame_select_entry:
                // Asks for confirmation first; FrameEditHandler receives the answer.
                SystemUtils.showDialog(getActivity(), "提示", "选择特效将会清除卡顿，确定吗？", 2, new FrameEditHandler(this));
                break;
        }
    }

    /**
     * fxSetting must be set before the view is created, since each view creation clears its video
     * effect.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frame_edit, container, false);
        PreviewActivity activity = (PreviewActivity) getActivity();
        // Both lists are read before initViews, which shows the effect list.
        effectList = activity.getEffectList();
        musicList = activity.getMusicList();
        selectButton = (TextView) rootView.findViewById(R.id.frame_select_button);
        selectButton.setOnClickListener(this);
        frameSelectButton = (TextView) rootView.findViewById(R.id.frame_select_entry);
        frameSelectButton.setOnClickListener(this);       
        extraButton = (TextView) rootView.findViewById(R.id.frame_extra_button);
        extraButton.setOnClickListener(this);
        musicTab = (TextView) rootView.findViewById(R.id.music_select_button);
        musicTab.setOnClickListener(this);
        effectTab = (TextView) rootView.findViewById(R.id.special_select_button);
        effectTab.setOnClickListener(this);
        
		initViews();
		fxSetting.videoFx = "";
        return rootView;
    }
}
