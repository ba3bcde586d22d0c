/*
 * Test screen that runs an FFmpeg command through the native Vkit.run. The input path, the video
 * filter and the output path come from three text fields. onCreate prefills both paths under
 * external storage and tags each radio button with a sample filter, so checking one copies its
 * filter into the filter field. Tapping start builds the command line and shows a toast.
 */
package cn.com.rallato.fpg;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener {
    EditText et_in, et_filter, et_out;
    RadioGroup rg_filters;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_start1) {
            String input = et_in.getText().toString().trim();
            String filter = et_filter.getText().toString().trim();
            String output = et_out.getText().toString().trim();
            // All three fields must be non-empty after trimming; otherwise a different toast is
            // shown and nothing runs.
            if (!TextUtils.isEmpty(input) && !TextUtils.isEmpty(filter) && !TextUtils.isEmpty(output)) {
                // "-y" lets ffmpeg overwrite the output file, "-strict -2" allows experimental
                // codecs, and "-vf" applies the filter string to the video.
                Vkit.run(new String[]{
                        "ffmpeg", "-y",
                        "-i", input,
                        "-strict", "-2",
                        "-vf", filter,
                        output
                });
                // Shown once Vkit.run returns, with the output path placed before the message.
                Toast.makeText(this, output + "\u9352\u6d98\u7f13\u93b4\u612c\u59db!", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(this, "\u9359\u509b\u669f\u8e47\u546d\uff5e", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);
        String folder = Environment.getExternalStorageDirectory().getPath();
        String in_path = folder + "/img/v.mp4";
        String out_path = folder + "/img/v_v.mp4";
        // Overlays the same input file on itself at offset 50,50.
        String modelFilter = String.format("movie=%s/img/v.mp4[wm];[in][wm]overlay=50:50[out]", folder);
        String TTF = "_ht.ttf";
        // Draws white shadowed text on a red box at 20 percent opacity.
        String drawTextFilter = String.format("drawtext='fontfile=%s:x=100:y=50:fontsize=48:fontcolor=#FFFFFF:box=" +
                "1:boxcolor=red@0.2:shadowcolor=#303030:shadowx=2:shadowy=2:text=DRAWTEXT'", TTF);
        List<String> datas = new ArrayList<>();
        datas.add(modelFilter);
        datas.add(drawTextFilter);
        datas.add("drawbox=x=20:y=20:w=200:h=60:color=red@1");
        datas.add("drawbox=x=20:y=20:w=100:h=100:color=pink@0.5:t=max");
        // Fades the video in over the first 30 frames.
        datas.add("fade=in:0:30");
        // The comma is escaped so the filter parser keeps it inside min(). Saturation is t/2
        // capped at 1, so it is 0.5 at one second and full from two seconds on.
        datas.add("hue='s=min(t/2\\,1)'");

        et_in = (EditText) findViewById(R.id.et_in);
        et_filter = (EditText) findViewById(R.id.et_filter);
        et_out = (EditText) findViewById(R.id.et_out);
        findViewById(R.id.tv_start1).setOnClickListener(this);
        rg_filters = (RadioGroup) findViewById(R.id.rg_filters);
        int count = rg_filters.getChildCount();
        // Child i gets filter i, so the group must have no more than six children or get(i)
        // throws.
        for (int i = 0; i < count; i++) {
            rg_filters.getChildAt(i).setTag(datas.get(i));
        }
        rg_filters.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String filter = (String) group.findViewById(checkedId).getTag();
                et_filter.setText(filter);

            }
        });
        et_in.setText(in_path);
        et_out.setText(out_path);
        // The text-drawing filter is preselected.
        et_filter.setText(drawTextFilter);
    }


}
