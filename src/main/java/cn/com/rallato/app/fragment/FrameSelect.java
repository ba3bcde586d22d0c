/*
 * Builds the frame strip. An adapter over framesDir feeds the list; the list's click, scroll-end
 * and dismiss listeners each hold this fragment and act through its adapter and views; and the
 * adapter's items go to PreviewActivity to animate. setFramesDir must be called before
 * onCreateView and before createTask, since both read framesDir with no null check.
 */
package cn.com.rallato.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.rallato.app.R;
import cn.com.rallato.app.activity.PreviewActivity;
import cn.com.rallato.ii.adapter.ImageSelectAdapter;
import cn.com.rallato.ii.util.ImageLoaderHolder;
import cn.com.rallato.im.service.MovieMaker;
import cn.com.rallato.im.service.Task;
import cn.com.rallato.ui.view.FramesImageView;
import cn.com.rallato.ui.view.HSwipeDismissListView;

import java.io.File;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Page 1 of the preview: the clip's frames, extracted 6 a second into the frames folder, in a strip
 * under their animation. A tap, or the end of a scroll, shows one frame still; a swipe up or down
 * removes one; createTask makes the frames that remain into a stop-motion clip, so the strip ticks
 * none.
 */
public class FrameSelect extends Fragment {
    /**
     * Seconds a frame shows: the frames were taken 6 a second.
     */
    static final float FRAME_DURATION = 1f / 6;
    IjkMediaPlayer.FxSetting fxSetting;
    File framesDir;
    FramesImageView previewView;
    HSwipeDismissListView listView;
    /**
     * Created in onCreateView; FrameDismissListener reaches into it directly, so it is null until
     * the view exists.
     */
    ImageSelectAdapter adapter;

    public FrameSelect(IjkMediaPlayer.FxSetting fxSetting) {
        super();
        this.fxSetting = fxSetting;
    }

    public void setFramesDir(File framesDir) {
        this.framesDir = framesDir;
    }

    public void setFramesView(FramesImageView framesView) {
        this.previewView = framesView;
    }

    public Task createTask(String outputPath) {
        // Hands MovieMaker the frames folder's absolute path and the 1/6 s duration, so each frame
        // gets the same time slot it was captured at.
        return new MovieMaker(framesDir.getAbsolutePath(), FRAME_DURATION, outputPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_frame_select, container, false);
        PreviewActivity activity = (PreviewActivity) getActivity();
        // The anonymous subclass keeps the adapter's row layout but hides the checkbox on every
        // row, recycled ones included, because getView runs for each row shown.
        adapter = new ImageSelectAdapter(activity, framesDir,
                ImageLoaderHolder.getBitmapUtils(activity.getApplicationContext())) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View frame = super.getView(position, convertView, parent);
                frame.findViewById(R.id.checkbox).setVisibility(View.GONE);
                return frame;
            }
        };
        listView = (HSwipeDismissListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new FrameSelectItemClickListener(this));
        listView.setOnScrollStateChangedListener(new FrameScrollListener(this));
        listView.setOnDismissCallback(new FrameDismissListener(this));
        // The frame time in milliseconds is truncated: 1/6 × 1000 = 166.67, which the cast turns
        // into 166.
        activity.showFrames(adapter.getItems(), (long) (FRAME_DURATION * 1000));
        return rootView;
    }
}
