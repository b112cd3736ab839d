package com.igaworks.adpopcorn.pluslock.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.igaworks.adpopcorn.pluslock.activity.PlusLockActivity;
import com.igaworks.adpopcorn.pluslock.core.BitmapLoader;
import com.igaworks.adpopcorn.pluslock.core2.BitmapUtil;
import com.igaworks.adpopcorn.pluslock.widget.RoundedImageView;

public class LockMenuView extends LinearLayout{

	private Context context;
	private double widthScale, heightScale;
	
	public LockMenuView(Context context, int orientation, double widthScale, double heightScale) {
		super(context);
		
		this.context = context;
		this.widthScale = widthScale;
		this.heightScale = heightScale;
		
		// always horizontal; the orientation argument is not used
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		buildLayout();

	}

	private void buildLayout(){
		
		/*<TextView id=0>*/
		TextView optionMslMenuIconLeftPart = new TextView(context);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(143 * heightScale));
		lParams.rightMargin = (int)(26 * widthScale);
		optionMslMenuIconLeftPart.setLayoutParams(lParams);
		optionMslMenuIconLeftPart.setGravity(Gravity.CENTER_VERTICAL);
		optionMslMenuIconLeftPart.setId(0);
		this.addView(optionMslMenuIconLeftPart);
		/*</TextView>*/
		
		/*<LinearLayout>*/
		LinearLayout linearLayout2 = new LinearLayout(context);
		linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(0, (int)(143 * heightScale), 1));
		linearLayout2.setOrientation(LinearLayout.VERTICAL);
		linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
		
			/*<TextView>*/
			TextView txtEarnTitle = new TextView(context);
			txtEarnTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			txtEarnTitle.setId(1);
			txtEarnTitle.setGravity(Gravity.CENTER_VERTICAL);
			linearLayout2.addView(txtEarnTitle);
			/*</TextView>*/
			/*<TextView>*/
			TextView txtByUsingThisApp = new TextView(context);
			txtByUsingThisApp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			txtByUsingThisApp.setId(2);
			txtByUsingThisApp.setGravity(Gravity.TOP);
			linearLayout2.addView(txtByUsingThisApp);
			/*</TextView>*/
			
		this.addView(linearLayout2);
		/*</LinearLayout>*/
		
		/*<RoundedImageView>*/
		RoundedImageView ImageRoundPreview = new RoundedImageView(context, (int)(12 * widthScale), ColorStateList.valueOf(Color.parseColor("#ffffff")), 4.0f);
		ImageRoundPreview.setLayoutParams(new LinearLayout.LayoutParams((int)(80 * widthScale), (int)(80 * widthScale)));
		ImageRoundPreview.setId(3);
		ImageRoundPreview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(PlusLockActivity.plusLockActivity != null)
					PlusLockActivity.plusLockActivity.startApplication(true);
				
			}
		});
		
		// shows the host application's icon
		try{
			Bitmap loImgBtn = BitmapUtil.drawableToBitmap(context.getPackageManager().getApplicationIcon(context.getPackageName()));
			
			if(loImgBtn != null)
				ImageRoundPreview.setImageBitmap(loImgBtn);
		}
		catch (PackageManager.NameNotFoundException name) {
			name.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		this.addView(ImageRoundPreview);
		/*</RoundedImageView>*/
		
		/*<ImageView ->custom>*/
		ImageView ivLockerBtn = new ImageView(context);
		LinearLayout.LayoutParams loAttr = new LinearLayout.LayoutParams((int)(78 * widthScale), (int)(80 * heightScale));
		loAttr.leftMargin = (int)(6 * widthScale);
		ivLockerBtn.setLayoutParams(loAttr);
		ivLockerBtn.setId(4);
		
		Bitmap loImgBtn = BitmapLoader.loadBitmap(context, "igaworks/pluslock/res/option_menu_btn.png", (int)(78 * widthScale), (int)(80 * heightScale), false);
		if(loImgBtn != null)
			ivLockerBtn.setImageBitmap(loImgBtn);
				
		this.addView(ivLockerBtn);
		/*</ImageView>*/
	}

}
