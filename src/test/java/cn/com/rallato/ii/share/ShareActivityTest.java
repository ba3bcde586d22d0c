/*
 * Exercises ShareActivity for the WeChat Moments and Weibo targets, and for the grid shown when
 * apps are missing. Each share uploads a photo to the Backend, wraps a 200-character text and PAGE
 * in a ShareInfo, and launches the screen with a shareto target. WXAPIFactory and WeiboShareSDK
 * keep a static sent list here, so tests compare its size before and after instead of its absolute
 * length. Installed apps are faked through the shadow PackageManager. Replies are driven by
 * feeding the Intent the share screen started back into WXEntryActivity, or into the screen's own
 * newIntent.
 */
package cn.com.rallato.ii.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import cn.com.rallato.MainLooper;
import cn.com.rallato.app.R;
import cn.com.rallato.app.wxapi.WXEntryActivity;
import cn.com.rallato.backend.Backend;

import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * Contains a '#' fragment. The Moments test expects the sent webpage url with that '#'
     * replaced by the literal POUND_SIGN.
     */
    private static final String PAGE = "http://sns.example:9080/share#msg";

    private Application app;
    private Backend backend;
    private String text;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        app = RuntimeEnvironment.getApplication();
        // 200 copies of one CJK character, long enough to show the Moments title cut to 150 while
        // Weibo keeps the whole text.
        text = new String(new char[200]).replace('\0', '字');
    }

    /**
     * Registers a package with the given name and versionCode in Robolectric's shadow
     * PackageManager, so the activity sees that app as installed. Without this call the package is
     * absent.
     */
    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Shares an uploaded photo to a grid tile's target, as ShareCallback opens the screen. */
    private ActivityController<ShareActivity> share(String target) throws Exception {
        String photo = target + ".jpg";
        backend.putFile(photo, Files.readAllBytes(new File("src/main/assets/video/blue/pic.jpg").toPath()));
        // The title is left empty on purpose: the Weibo test expects the app_share string in its
        // place.
        ShareInfo info = new ShareInfo("", text, PAGE, "http://img.vendor.example:80/" + photo, false, 4);
        info.imageSource = 1;
        Intent intent = new Intent(app, ShareActivity.class).putExtra("shareInfo", info).putExtra("shareto", target);
        // setup() runs create, start and resume, so the share begins as soon as the screen is
        // built.
        return Robolectric.buildActivity(ShareActivity.class, intent).setup();
    }

    @Test
    public void momentsGetTheWebpageWithTextCutTo150AndWeChatsSuccessToasts() throws Exception {
        // One above the versionCode the too-old test installs, which is rejected; this one is
        // accepted for Moments.
        install("com.tencent.mm", 0x21020001);
        // Queues ERR_OK as the reply to the next request, which WXEntryActivity later turns into
        // the success toast.
        WXAPIFactory.answerNextRequest(BaseResp.ErrCode.ERR_OK);
        int sent = WXAPIFactory.sent.size();
        ShareActivity activity = share("s_wxc").get();
        // Waits for the share screen to finish; by then exactly one new request must be in sent.
        MainLooper.runUntil(activity::isFinishing);

        assertEquals(sent + 1, WXAPIFactory.sent.size());
        SendMessageToWX.Req req = WXAPIFactory.sent.get(sent);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(text.substring(0, 150), req.message.title);
        assertEquals("http://sns.example:9080/sharePOUND_SIGNmsg", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The thumbnail travels as encoded bytes. Decoding them must give an image 120 pixels
        // wide, so the photo was scaled down.
        assertEquals(120, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());

        // Replays the Intent the share screen started into WXEntryActivity, which delivers the
        // queued ERR_OK response.
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatTooOldForMomentsWarnsAndSendsNothing() throws Exception {
        install("com.tencent.mm", 0x21020000);
        int sent = WXAPIFactory.sent.size();
        share("s_wxc");
        // Polls for the warning toast, which appears only after the version check runs.
        MainLooper.runUntil(() -> app.getString(R.string.wx_warnning).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sent, WXAPIFactory.sent.size());
    }

    @Test
    public void weiboPostTakesTheAppShareTitleForAnEmptyOneAndItsCancelToasts() throws Exception {
        install("com.sina.weibo", 1);
        int sent = WeiboShareSDK.sent.size();
        ActivityController<ShareActivity> controller = share("s_wb");
        MainLooper.runUntil(() -> WeiboShareSDK.sent.size() > sent);

        SendMultiMessageToWeiboRequest request = WeiboShareSDK.sent.get(sent);
        // The ShareInfo title was empty, so the post's media title falls back to app_share, and
        // the text object keeps all 200 characters.
        assertEquals(app.getString(R.string.app_share), request.multiMessage.mediaObject.title);
        assertEquals(text, request.multiMessage.textObject.text);

        // Handing the started Intent back through newIntent delivers Weibo's reply to the share
        // screen. Here that reply is reported as a cancel, which toasts and finishes the screen.
        controller.newIntent(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals(app.getString(R.string.share_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void targetsWhoseAppIsMissingAreHiddenOrGreyed() throws Exception {
        // No shareto extra and no packages installed, so only the target grid is shown.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra("shareInfo", new ShareInfo("", text, PAGE, "", false, 4))).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.item_qzone).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.item_weibo).getVisibility());
        View moments = activity.findViewById(R.id.item_wx_timeline);
        assertEquals(View.VISIBLE, moments.getVisibility());
        // Moments stays visible but shows the grey icon and cannot be clicked, unlike QZone and
        // Weibo, which are hidden.
        assertEquals(R.drawable.wx_timeline_grey,
                shadowOf(((ImageView) activity.findViewById(R.id.wx_timeline_icon)).getDrawable()).getCreatedFromResId());
        assertFalse(moments.isClickable());
    }
}
