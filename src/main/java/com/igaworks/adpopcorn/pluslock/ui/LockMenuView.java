/*
 * Builds one horizontal lock-screen menu row in code: a label, a weighted column holding two
 * stacked text views, the host app's icon and a menu button image. Every size and margin is a base
 * pixel value multiplied by widthScale or heightScale and truncated to int, so at heightScale 0.5
 * the 143-unit row height becomes 71. Children get the fixed ids 0 to 4. No text or menu-button
 * click handler is set here; only the icon reacts to taps, by asking the current PlusLockActivity
 * to start the application.
 */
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
		TextView leftLabel = new TextView(context);
		// The label height matches the title column's height, so both fill the same 143-unit row.
		LinearLayout.LayoutParams leftLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)(143 * heightScale));
		leftLabelParams.rightMargin = (int)(26 * widthScale);
		leftLabel.setLayoutParams(leftLabelParams);
		leftLabel.setGravity(Gravity.CENTER_VERTICAL);
		leftLabel.setId(0);
		this.addView(leftLabel);
		/*</TextView>*/
		
		/*<LinearLayout>*/
		LinearLayout titleColumn = new LinearLayout(context);
		// Zero width with weight 1 lets the column take all the width the fixed-size children
		// leave over.
		titleColumn.setLayoutParams(new LinearLayout.LayoutParams(0, (int)(143 * heightScale), 1));
		titleColumn.setOrientation(LinearLayout.VERTICAL);
		titleColumn.setGravity(Gravity.CENTER_VERTICAL);
		
			/*<TextView>*/
			TextView txtEarnTitle = new TextView(context);
			txtEarnTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			txtEarnTitle.setId(1);
			txtEarnTitle.setGravity(Gravity.CENTER_VERTICAL);
			titleColumn.addView(txtEarnTitle);
			/*</TextView>*/
			/*<TextView>*/
			TextView txtByUsingThisApp = new TextView(context);
			txtByUsingThisApp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			txtByUsingThisApp.setId(2);
			txtByUsingThisApp.setGravity(Gravity.TOP);
			titleColumn.addView(txtByUsingThisApp);
			/*</TextView>*/
			
		this.addView(titleColumn);
		/*</LinearLayout>*/
		
		/*<RoundedImageView>*/
		RoundedImageView appIconView = new RoundedImageView(context, (int)(12 * widthScale), ColorStateList.valueOf(Color.parseColor("#ffffff")), 4.0f);
		// Both sides use widthScale, which keeps the icon square even when the two scales differ.
		appIconView.setLayoutParams(new LinearLayout.LayoutParams((int)(80 * widthScale), (int)(80 * widthScale)));
		appIconView.setId(3);
		appIconView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing when the static PlusLockActivity reference is null.
				if(PlusLockActivity.plusLockActivity != null)
					PlusLockActivity.plusLockActivity.startApplication(true);
				
			}
		});
		
		// shows the host application's icon
		try{
			// Lookup or conversion failures are only printed, leaving the icon view empty but
			// still 80 units wide.
			Bitmap appIcon = BitmapUtil.drawableToBitmap(context.getPackageManager().getApplicationIcon(context.getPackageName()));
			
			if(appIcon != null)
				appIconView.setImageBitmap(appIcon);
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		this.addView(appIconView);
		/*</RoundedImageView>*/
		
		/*<ImageView ->custom>*/
		ImageView menuButton = new ImageView(context);
		LinearLayout.LayoutParams menuButtonParams = new LinearLayout.LayoutParams((int)(78 * widthScale), (int)(80 * heightScale));
		menuButtonParams.leftMargin = (int)(6 * widthScale);
		menuButton.setLayoutParams(menuButtonParams);
		menuButton.setId(4);
		
		// Loaded at the button's scaled size; if loading returns null, the view stays blank but
		// keeps its space and margin.
		Bitmap menuButtonBitmap = BitmapLoader.loadBitmap(context, "igaworks/pluslock/res/option_menu_btn.png", (int)(78 * widthScale), (int)(80 * heightScale), false);
		if(menuButtonBitmap != null)
			menuButton.setImageBitmap(menuButtonBitmap);
				
		this.addView(menuButton);
		/*</ImageView>*/
	}

}
