/*
 * Lets the user drop frames that were extracted into an imgs folder next to a video, then composes
 * the rest into a video. onCreate derives that folder from the videoPath extra, builds the adapter
 * and the step seek bar, binds the views and only then starts FrameSelectExtractTask on the
 * folder. setFrameCount keeps the confirm button and the seek bar range in line with the frame
 * total. Confirm renumbers the kept files as img1.jpg, img2.jpg and so on before VideoComposeTask
 * runs; cancel returns RESULT_CANCELED.
 */
package cn.com.rallato.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.adapter.ImageSelectAdapter;
import cn.com.rallato.ii.util.ImageLoaderHolder;
import cn.com.rallato.im.service.MovieMaker;
import cn.com.rallato.ui.view.ComboSeekBar;
import cn.com.rallato.ui.view.HSwipeDismissListView;

import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class FrameSelectActivity extends Activity implements View.OnClickListener {
    HSwipeDismissListView frameListView;
    ImageSelectAdapter frameAdapter;
    String videoPath;
    File imageDir;
    ProgressBar progressBar;
    private BitmapUtils imageLoader;
    private TextView cancelView;
    private TextView confirmView;
    private ComboSeekBar frameSeekBar;
    ArrayList stepList;
    int frameCount = 0;
    String selectedStep = "0.5";


    private void initViews() {
        frameListView = (HSwipeDismissListView)findViewById(R.id.list_view);
        progressBar = (ProgressBar)findViewById(R.id.circleProgress);
        cancelView = (TextView)findViewById(R.id.txt_cancel);
        confirmView = (TextView)findViewById(R.id.txt_confirm);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        frameListView.setOnDismissCallback(new FrameDismissListener(this));
        frameListView.setOnItemClickListener(new NoOpItemClickListener(this));
    }

    private void extractFrames(String path) {
        new FrameSelectExtractTask(this, path).execute();
    }

    // Renumbers the remaining frame files consecutively before composing
    private void renameFrames() {
        // The directory is listed only after this call returns.
        frameAdapter.removeUnselected();
        // Only the frames, in number order, so that a composed tmp.mp4 is left alone and no
        // rename overwrites a frame that is still to be renamed.
        File[] files = imageDir.listFiles((dir, name) -> name.endsWith(".jpg"));
        Arrays.sort(files, MovieMaker.FRAME_ORDER);
        // Example: if img1, img3 and img4 remain, img1 keeps its name, img3 becomes img2 and img4
        // becomes img3.
        for (int i = 0, l = files.length; i < l; i++) {
            File f = files[i];
            String name = String.format("img%s.jpg", i + 1);
            if (!f.getName().equals(name)) {
                f.renameTo(new File(imageDir, name));
            }
        }
        // Composition starts only after every rename, so it sees a gap-free sequence starting at
        // img1.
        new VideoComposeTask(this).execute();

    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
        // At least 6 frames are needed to confirm.
        confirmView.setEnabled(this.frameCount > 5);
        // Integer division: 10 frames give a max of 13, 26 give 5, and more than 130 give 0; a
        // count of zero takes 13 so nothing is divided by zero.
        frameSeekBar.setMax((frameCount == 0) ? 13 : 130 / frameCount);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.txt_confirm:{
                progressBar.setVisibility(View.VISIBLE);
                renameFrames();
                break;
            }
            case R.id.txt_cancel:{
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_frame);
        Intent intent = this.getIntent();
        imageLoader = ImageLoaderHolder.getBitmapUtils(getApplicationContext());
        imageLoader.configDefaultLoadingImage(R.drawable.ic_image_loading);
        imageLoader.configDefaultLoadFailedImage(R.drawable.ic_image_load_error);
        // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, and drops alpha.
        imageLoader.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        videoPath = intent.getStringExtra("videoPath");
        // With a missing or empty path the activity finishes without binding any views.
        if (videoPath == null || videoPath.isEmpty()){
            this.finish();
        }else{
            // The path must contain '/'; for example /sdcard/a/v.mp4 gives the folder
            // /sdcard/a/imgs.
            String dir = videoPath.substring(0,videoPath.lastIndexOf("/"));
            String imagePath = dir + "/imgs";
            imageDir = new File(imagePath);
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            frameAdapter = new ImageSelectAdapter(this, imageDir, imageLoader);
            frameSeekBar = (ComboSeekBar)findViewById(R.id.frame_step);
            stepList = new ArrayList();
            for (float step = 0.0f; step < 1.4; step = (float) (step + 0.1)) {
                // Keeps the first three characters of each float, so a value printed as 0.70000005
                // becomes the label 0.7.
                stepList.add(String.valueOf(step).substring(0, 3));
            }
            frameSeekBar.setAdapter(stepList);
            frameSeekBar.setOnItemClickListener(new FrameSelectItemClickListener(this));
            // Views, including confirmView used by setFrameCount, are bound before extraction
            // starts below.
            initViews();
            // Extraction is given the frame folder, not the video path.
            extractFrames(imagePath);
        }

    }

}
