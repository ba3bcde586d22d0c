/*
 * Test screen with three features. It merges five copies of a placeholder bitmap into an image
 * file and shows it in a MaskImage. It opens a ribbon menu whose selections start the contacts or
 * settings screen. The pay button plays a video from a fixed cache path in a RoundVideo. initViews
 * wires all of this and must run after setContentView.
 */
package cn.com.rallato.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import cn.com.rallato.app.R;
import cn.com.rallato.ii.contancts.ContactsActivity;
import cn.com.rallato.ii.menu.OnRibbonItemListener;
import cn.com.rallato.ii.menu.RibbonMenuView;
import cn.com.rallato.ii.util.ImageLoaderHolder;
import cn.com.rallato.ii.util.ImageUtils;
import cn.com.rallato.ui.view.MaskImage;
import cn.com.rallato.ui.view.RoundVideo;

public class TestActivity extends Activity implements OnClickListener ,OnRibbonItemListener{
    RoundVideo roundVideo ; 
    /**
     * Fixed file path passed to RoundVideo.setUrl when pay is tapped.
     */
    String cachePath = "/storage/emulated/0/Android/data/com.example.ii/cache/face/00000000000";
	private void initViews() {
		findViewById(R.id.pay).setOnClickListener(this);
		roundVideo = (RoundVideo) findViewById(R.id.video);
		MaskImage maskImage =   (MaskImage) findViewById(R.id.mask);
		
		 BitmapDrawable drawable = (BitmapDrawable) getResources()
					.getDrawable( R.drawable.v2_social_yuekan_txt_placeholder);
		 Bitmap  bitmap = drawable.getBitmap() ;
			// All five slots hold the same bitmap object, so the merge repeats one image.
			Bitmap  [] bitmap5= new Bitmap[5] ;
			for (int i = 0; i <  bitmap5.length; i++) {
				bitmap5[i] = bitmap ;
			}
			// mergeBitmaps returns a file path under the name "mtest15", and the image loader then
			// displays that path in the mask view.
			String merge5BitmapPath =  ImageUtils.mergeBitmaps(bitmap5, "mtest"+"15", this) ;
			ImageLoaderHolder.getBitmapUtils(this).display(maskImage, merge5BitmapPath);
			// The menu is open from the start; its items come back to onItemSelected.
			RibbonMenuView ribbonMenu = (RibbonMenuView) findViewById(R.id.ribbonmenuview);
			ribbonMenu.setMenuClickCallback(this);
			ribbonMenu.setMenuItems(R.menu.rmenu);
			ribbonMenu.toggleMenu();
	} 
	
	void playVideo(){
		roundVideo.setUrl(cachePath);
		roundVideo.play();
	}

	@Override
	public void onItemSelected(int menuId) {
		// Menu ids other than contact and settings are ignored.
		switch (menuId) {
		case R.id.action_contact:
			startActivity(new Intent(this, ContactsActivity.class));
			break;
		case R.id.action_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		}
	}

	@Override
	public void onItemViewBound(int menuId, View view) {
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId() ==R.id.pay){
			playVideo();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activityx_test);
		// initViews needs the views created by setContentView.
		initViews();
	}

}
