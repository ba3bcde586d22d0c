/*
 * Collects typed feedback and sends it with user and device details. onCreate wires the back and
 * submit buttons to this activity's onClick, hands the input box a FeedbackTextWatcher built with
 * this activity, and leaves submit disabled at first. On submit, onClick fills a FeedbackRequest
 * builder and passes it, with a FeedbackCallback, to FeedbackRequester. onResume and onPause
 * bracket page tracking under one shared label.
 */
package cn.com.rallato.app.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.rallato.app.AppInfo;
import cn.com.rallato.app.R;
import cn.com.rallato.request.FeedbackRequester;
import cn.com.rallato.ii.util.StatHelper;
import cn.com.rallato.ii.util.UserPrefs;

import com.proto.client.message.FeedbackRequest;

public class FeedBackActivity extends Activity implements View.OnClickListener {
    Button sendButton;
    private EditText feedbackInput;

    @Override
    public void onClick(View v){
        // The two checks are independent ifs, but a view has a single id, so at most one branch
        // runs per click.
        if(v.getId() == R.id.btn_back){
            this.finish();
        }
        if(v.getId() == R.id.btn_submit){
            FeedbackRequest.Builder feedBack = FeedbackRequest.newBuilder();
            // The text is sent exactly as typed, with no trimming or length check here.
            feedBack.setContent(feedbackInput.getText().toString());
            feedBack.setUserId(UserPrefs.getUserId());
            feedBack.setType(1);
            feedBack.setAppVersion(AppInfo.versionName);
            feedBack.setDeviceId(AppInfo.channel);
            feedBack.setModel(Build.MODEL);
            feedBack.setOsVersion(Build.VERSION.RELEASE);
            FeedbackRequester.requestFeedback(feedBack, this, new FeedbackCallback(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        TextView title = (TextView) findViewById(R.id.txt_titile);
        title.setText(R.string.app_name_feedback);
        findViewById(R.id.btn_back).setOnClickListener(this);
        sendButton = (Button)findViewById(R.id.btn_submit);
        // This class never re-enables the button itself.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(this);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setText(R.string.send);
        feedbackInput = (EditText) findViewById(R.id.et_sendmessage);
        feedbackInput.addTextChangedListener(new FeedbackTextWatcher(this));
        // Keeps a touch outside the window from finishing the activity when it is shown as a
        // dialog.
        setFinishOnTouchOutside(false);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Uses the same label as trackPageStart in onResume.
        StatHelper.trackPageEnd(this, "意见反馈");
        StatHelper.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatHelper.trackPageStart(this, "意见反馈");
        StatHelper.onResume(this);
    }

}
