/*
 * Builds the lock-screen home panel as a vertical layout: a top image chosen by mode, a white
 * rounded search bar, a four-column grid of twelve shortcut cells, and a row of up to four
 * featured ad items. Grid cells 0–2 dial, open a browser and open the camera. Cells 3–11 show
 * favorite apps, stored as package-name keys of a JSON object under
 * "pluslock_favorite_app_info_list", followed by an add cell and dot placeholders. The add cell
 * starts AppListLoaderThread, which lists non-system launcher apps off the main thread and hands
 * them to showAppPicker; the picker writes the chosen package to both the stored JSON and
 * favoriteApps. A long press on a favorite enters edit mode, where AppGridAdapter shows remove
 * badges and a click offers removal, while recycle() releases tracked grid cells and the shared
 * icon cache.
 */
package com.igaworks.adpopcorn.pluslock.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igaworks.adpopcorn.pluslock.cache.ImageCache;
import com.igaworks.adpopcorn.pluslock.core.BitmapLoader;
import com.igaworks.adpopcorn.pluslock.core.PlusLockManager;
import com.igaworks.adpopcorn.pluslock.core2.BitmapUtil;
import com.igaworks.adpopcorn.pluslock.core2.DialogListener;
import com.igaworks.adpopcorn.pluslock.dialog.DialogUtil;
import com.igaworks.adpopcorn.pluslock.model.AdItem;
import com.igaworks.adpopcorn.pluslock.model.InstalledApp;
import com.igaworks.adpopcorn.pluslock.widget.RoundedImageView;
import com.igaworks.util.RecycleUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Needs an Activity context: the constructor, click handlers and showAppPicker all cast it to
 * Activity.
 */
public class LockscreenHomeView extends LinearLayout {

	/**
	 * AdItem entries for the featured row; only indexes 0–3 are ever read, one per slot built by
	 * createAppItem.
	 */
	private ArrayList featuredApps;
	private Context context;
	private GradientDrawable roundedBackground;
	/**
	 * InstalledApp entries replaced wholesale by AppListLoaderThread.run and read by the picker
	 * dialog by list position.
	 */
	private ArrayList installedApps;
	/**
	 * Package name to Bitmap, shared by every IconLoaderThread; synchronized because those threads
	 * read and write it concurrently, and weak-keyed so an entry can vanish once nothing else
	 * references its key string.
	 */
	private Map iconCache;
	/**
	 * Package-name strings in stored order; the adapter holds this same list, so additions and
	 * removals here show up after a notify call on gridAdapter.
	 */
	private List favoriteApps;
	private AppGridAdapter gridAdapter;
	/**
	 * True while remove badges are shown; set by a long press on a favorite and cleared by clicks
	 * on non-favorite cells, exitEditMode, cancelEditMode and resetState.
	 */
	private boolean editMode = false;
	/**
	 * Favorite index chosen in edit mode, read later by the remove button's listener.
	 */
	private int selectedIndex = 0;
	/**
	 * Gates the add cell's click: true while there are at most eight favorites, since nine
	 * favorites fill slots 3–11 and leave no add cell.
	 */
	private boolean allAppsEnabled = true;
	/**
	 * Weak references to every grid cell the adapter creates, walked by recycle().
	 */
	private List trackedViews = new ArrayList();
	/**
	 * Picks the top image in buildLayout: 0 and 2 get the slide-up icon, any other value gets the
	 * quick menu image.
	 */
	private int mode = 3;
	private EditText searchBox;
	/**
	 * Multipliers from BitmapUtil that turn the layout's base sizes into pixels; for example, a
	 * 160 cell with widthScale 1.5 becomes 240 px.
	 */
	private double widthScale, heightScale;
    /**
     * Texts for hints, labels, toasts and dialog buttons, read from this object's fields.
     */
    private DialogListener lockStrings;
    
    /**
     * Kept in fields so the listeners passed into each dialog can dismiss that same dialog.
     */
    private DialogUtil.AppPickerDialog appPickerDialog;
    private DialogUtil.OptionsDialog optionsDialog;
    
    /**
     * Order matters here: screen metrics must be initialised before the scales are read, and the
     * strings must be loaded before buildLayout, which reads searchHint and allAppsLabel.
     */
    public LockscreenHomeView(Context context, ArrayList featuredApps, int mode) {
	   super(context);
	   this.iconCache = Collections.synchronizedMap(new WeakHashMap());
	   this.context = context;
	   this.featuredApps = featuredApps;
	   this.mode = mode;
	   
	   // A context that is not an Activity fails here with ClassCastException.
	   BitmapUtil.initScreenMetrics((Activity) context);
	   this.widthScale = BitmapUtil.getWidthScale();
	   this.heightScale = BitmapUtil.getHeightScale();
	   
	   this.setOrientation(LinearLayout.VERTICAL);

	   // Both gradient stops are white, so the result is a plain white rounded rectangle; with
	   // widthScale 1.0 the corner radius is 8 px.
	   this.roundedBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
	     new int[]{ 0xffffffff, 0xffffffff });

	   this.roundedBackground.setShape(GradientDrawable.RECTANGLE);

	   this.roundedBackground
	     .setCornerRadius((int) (8 * this.widthScale));
	   this.roundedBackground
	     .setGradientType(GradientDrawable.LINEAR_GRADIENT);
	   this.editMode = false;
	   this.lockStrings = DialogListener.getInstance(context);
	   this.lockStrings.loadStrings();
	   buildLayout();
	}

	/**
	 * Builds one 160×242 featured slot; four of them fill the 640-wide row. When featuredApps is
	 * null or position is past its end, the slot stays an empty box so the row keeps its spacing.
	 */
	private View createAppItem(int position ){
	   
	   LinearLayout itemView = new LinearLayout(this.context);
	   LayoutParams itemLayout = new LinearLayout.LayoutParams(
	     (int) (160 * this.widthScale),
	     (int) (242 * this.widthScale));
	   itemLayout.gravity = Gravity.CENTER;
	   itemView.setLayoutParams(itemLayout);
	   itemView.setGravity(Gravity.CENTER);
	   itemView.setOrientation(LinearLayout.VERTICAL);

	     if (featuredApps != null
	       && position < featuredApps.size()) {
	      
	      FrameLayout iconView = new FrameLayout(
	        this.context);
	      LayoutParams iconLayout = new LinearLayout.LayoutParams(
	        (int) (124 * this.widthScale),
	        (int) (112 * this.widthScale));
	      iconLayout.gravity = Gravity.CENTER;
	      iconView.setLayoutParams(iconLayout);

	      final RoundedImageView
	      appIcon = new RoundedImageView(
	        this.context, (float) (4 * this.widthScale));
	      FrameLayout.LayoutParams icon = new FrameLayout.LayoutParams(
	        (int) (88 * widthScale),
	        (int) (88 * widthScale));
	      icon.gravity = Gravity.CENTER;
	      appIcon.setLayoutParams(icon);
	      
	      // Loads the ad image asynchronously at a scaled 88×88; the callback replaces the image
	      // only when a bitmap arrived, leaving the view blank on failure.
	      ImageCache.displayImage(context, 
	    		  ((AdItem)featuredApps.get(position)).getImageUrl(), 
	    		  appIcon, 
	    		  (int)(88 * widthScale), 
	    		  (int)(88 * widthScale), 
	    		  false, 
	    		  new ImageCache.LoadCallback() {
					
					@Override
					public void onBitmapLoaded(Bitmap loadedBitmap, String imageUrl, boolean isGIF) {
						if(loadedBitmap != null)
							appIcon.setImageBitmap(loadedBitmap );
						
					}
				});

			iconView.addView(appIcon);

			// Download badge overlaid at the icon's top right corner.
			ImageView downloadIcon = new ImageView(this.context);
			FrameLayout.LayoutParams downloadlayout = new FrameLayout.LayoutParams(
					(int) (48 * widthScale), (int) (48 * widthScale));
			downloadlayout.gravity = Gravity.TOP | Gravity.RIGHT;
			downloadIcon.setLayoutParams(downloadlayout);
			Bitmap bm = BitmapLoader.loadBitmap(context, BitmapLoader.ResourcePaths.AppIconDownloadIcon, 
					(int) (48 * widthScale), (int) (48 * widthScale), false);
			if(bm!=null)
				downloadIcon.setImageBitmap(bm);
			iconView.addView(downloadIcon );

	      itemView.addView(iconView);

	      // draw label
	      TextView textView = new TextView(this.context);
	      LayoutParams titleLayout = new LinearLayout.LayoutParams(
	        (int) (160 * widthScale),
	        (int) (110 * widthScale));
	      titleLayout.topMargin = (int) (20 * heightScale);
	      textView.setLayoutParams(titleLayout);
	      // Three fixed lines in a 110-high box keep every slot the same height whatever the name
	      // length.
	      textView.setLines(3);
	      textView.setText(((AdItem)featuredApps.get(position)).getAppName());
	      textView.setGravity(Gravity.CENTER_HORIZONTAL);
	      textView.setTextColor(Color.parseColor("#ffffff"));
	      textView.setTypeface(Typeface.SANS_SERIF,
	        Typeface.NORMAL);
	      
	      // The redirect URL travels in the tag, so the listener reads it back from the clicked
	      // view.
	      itemView.setTag(((AdItem)featuredApps.get(position)).getRedirectUrl());
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// While the keyguard is up, the URL is only saved under
						// "pluslock_featured_app_url" instead of being opened.
						if(isKeyguardLocked()) { /* Locked */
							PlusLockManager.getInstance(context).saveStringData(context, "pluslock_featured_app_url", (String)v.getTag());
						}
						else 
						{
							// NEW_TASK lets the view intent start from this context; any failure
							// here is swallowed.
							Intent featuredAppIntent = new Intent(Intent.ACTION_VIEW);
							featuredAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							featuredAppIntent.setData(Uri.parse((String)v.getTag()));
							context.startActivity(featuredAppIntent);
						}
						
					} catch(Exception ex) {

					} finally { 
						// Runs whether the URL was saved, opened or failed, so every featured tap
						// closes the Activity.
						try {
							((Activity)LockscreenHomeView.this.context).finish();
						} catch(Exception ex) {}
					}
				}
			} );

	      itemView.addView(textView);
	     }

	   return itemView;
	}

	/**
	 * Tests the FLAG_SYSTEM bit of the resolved activity's application; AppListLoaderThread skips
	 * apps for which this is true.
	 */
	private boolean isSystemApp(ResolveInfo packageInfo) {
	   return ((packageInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}

	/**
	 * Any lookup failure, including NameNotFoundException, counts as not installed.
	 */
	private boolean isPackageInstalled(String packageName) {
			
	   boolean exists = false;

	   try {
	    context.getPackageManager().getPackageInfo(
	      packageName, 0);
	    exists = true;
	   } catch (Exception ex) {
	    exists = false;
	   }

	   return exists;
	}
	
	/**
	 * Adds two children to this vertical layout. The first is a wrap-content logo bar. The second
	 * is a weighted region holding the search bar, favorites grid, label, divider, featured row
	 * and a spacer.
	 */
	private void buildLayout() {
		
		LinearLayout logoBar = new LinearLayout(this.context); /* Logo bar */
		LayoutParams logoBarParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		logoBar.setLayoutParams(logoBarParams);
		logoBar.setBackgroundColor(Color.parseColor("#00000000"));
		logoBar.setId(21);
		logoBar.setOrientation(LinearLayout.VERTICAL);

		ImageView logoImage = new ImageView(this.context); /* Logo image */
		Bitmap bitmap;
		LayoutParams layout;
		
		// Modes 0 and 2 show the slide-up icon inside a larger 160×90 box; other modes show the
		// 185×31 quick menu image with a 40 top margin.
		if(mode != 0 && mode != 2)
		{
			bitmap = BitmapLoader.loadBitmap(context, "igaworks/pluslock/res/quick_menu_btn.png", 
					(int) (185 * widthScale), (int) (31 * heightScale), false);
			layout = new LayoutParams(
					(int) (185 * widthScale), (int) (31 * heightScale));
			layout.topMargin = (int) (40 * heightScale);
		}
		else
		{
			bitmap = BitmapLoader.loadBitmap(context, BitmapLoader.ResourcePaths.SlideUpIcon, 
					(int) (112 * widthScale), (int) (22 * heightScale), false);
			layout = new LayoutParams(
					(int) (160 * widthScale), (int) (90 * heightScale));
		}
		// A missing asset leaves the image empty instead of failing.
		if (bitmap != null)
			logoImage.setImageBitmap(bitmap);
		layout.gravity = Gravity.CENTER;
		logoImage.setLayoutParams(layout);
		logoImage.setId(5);
		logoBar.addView(logoImage);

		addView(logoBar);

		LinearLayout searchRegion = new LinearLayout(this.context); /* Search bar and All apps region */
		// Height 0 with weight 1 makes this region take all the height the logo bar leaves.
		searchRegion.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1f));
		searchRegion.setId(20);
		searchRegion.setOrientation(LinearLayout.VERTICAL);
		searchRegion.setPadding((int) (40 * widthScale), 0,
				(int) (40 * widthScale), 0);

		/* Search section */
		LinearLayout searchSection = new LinearLayout(this.context);
		// 640 base units wide, the same as the grid and the four 160-wide featured slots, so all
		// three line up.
		LayoutParams searchSectionParams = new LayoutParams(
				(int) (640 * widthScale), (int) (92 * heightScale));
		searchSectionParams.gravity = Gravity.CENTER;
		searchSectionParams.topMargin = (int) (64 * heightScale);
		searchSectionParams.bottomMargin = (int) (38 * heightScale);
		searchSection.setBackgroundDrawable(roundedBackground);
		searchSection.setLayoutParams(searchSectionParams);
		searchSection.setOrientation(LinearLayout.HORIZONTAL);
		searchSection.setPadding((int) (26 * widthScale), 0,
				(int) (26 * widthScale), 0);
		searchSection.setId(6);
		searchSection.setFocusableInTouchMode(true);
		searchSection.setFocusable(true);

		/* Web search icon */
		ImageView engineIcon = new ImageView(this.context);
		LayoutParams engineIconParams = new LayoutParams(
				(int) (56 * widthScale), (int) (56 * widthScale));
		engineIconParams.gravity = Gravity.CENTER_VERTICAL;
		engineIcon.setLayoutParams(engineIconParams);
		engineIcon.setId(7);
		bitmap = null;
		// The stored engine type picks one of three icons for 0, 1 and 2; any other value leaves
		// the icon blank.
		int searchWebType = (int) PlusLockManager.getInstance(context).loadLongData(context, "pluslock_search_web_type", 0L);
		if(searchWebType == 0)
			bitmap = BitmapLoader.loadBitmap(context, BitmapLoader.ResourcePaths.SearchNaverIcon, 
					(int) (56 * widthScale), (int) (56 * widthScale), false);
		else if(searchWebType == 1)
			bitmap = BitmapLoader.loadBitmap(context, BitmapLoader.ResourcePaths.SearchDaumIcon, 
					(int) (56 * widthScale), (int) (56 * widthScale), false);
		else if(searchWebType == 2)
			bitmap = BitmapLoader.loadBitmap(context, BitmapLoader.ResourcePaths.SearchGoogleIcon, 
					(int) (56 * widthScale), (int) (56 * widthScale), false);
		
		if (bitmap != null)
			engineIcon.setImageBitmap(bitmap);
		searchSection.addView(engineIcon);

		ImageView arrowDownIcon = new ImageView(this.context);
		LayoutParams arrowDownParams = new LayoutParams(
				(int) (10 * widthScale), (int) (12 * heightScale));
		arrowDownParams.gravity = Gravity.CENTER_VERTICAL;
		arrowDownParams.leftMargin = (int) (6 * widthScale);
		arrowDownParams.rightMargin = (int) (24 * widthScale);
		arrowDownIcon.setLayoutParams(arrowDownParams);

		bitmap = BitmapLoader.loadBitmap(context, BitmapLoader.ResourcePaths.ArrowDownIcon, 
				(int) (10 * widthScale), (int) (12 * heightScale), false);
		if (bitmap != null)
			arrowDownIcon.setImageBitmap(bitmap);
		searchSection.addView(arrowDownIcon);

		searchBox = new EditText(this.context);
		LayoutParams searchBoxLayout = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1f);
		searchBox.setLayoutParams(searchBoxLayout);
		searchBox.setId(8);
		searchBox.setGravity(Gravity.CENTER_VERTICAL);
		searchBox.setBackgroundColor(Color.parseColor("#ffffff"));
		searchBox.setHint(this.lockStrings.searchHint);
		searchBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * heightScale));
		searchBox.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		searchBox.setTextColor(Color.parseColor("#282828"));
		searchBox.setHintTextColor(Color.parseColor("#282828"));
		searchBox.setPadding(0, 0, (int) (26 * widthScale), 0);
		// Hidden cursor, a single line and the GO action keep the box a one-line search field.
		searchBox.setCursorVisible(false);
		searchBox.setSingleLine();
		searchBox.setImeOptions(EditorInfo.IME_ACTION_GO);

		searchSection.addView(searchBox);

		ImageView searchButton = new ImageView(this.context);
		LayoutParams searchButtonParams = new LayoutParams(
				(int) (28 * widthScale), (int) (26 * heightScale));
		searchButtonParams.leftMargin = (int) (20 * widthScale);
		searchButtonParams.gravity = Gravity.CENTER;
		searchButton.setLayoutParams(searchButtonParams);
		searchButton.setId(9);

		bitmap = BitmapLoader.loadBitmap(context, BitmapLoader.ResourcePaths.SearchEnterIcon, 
				(int) (28 * widthScale), (int) (26 * heightScale), false);
		if (bitmap != null)
			searchButton.setImageBitmap(bitmap);
		searchSection.addView(searchButton);

		searchRegion.addView(searchSection);

		// Must run before the adapter is built, because it replaces favoriteApps with the list the
		// adapter will hold.
		loadFavorites();
		GridView appGrid = new GridView(this.context);
		// Twelve cells in four columns make exactly three rows, so the grid is sized to three 160
		// rows and never scrolls; with widthScale 1.0 it is 640×480.
		LayoutParams appGridParams = new LinearLayout.LayoutParams(
				(int) (640 * widthScale), ((int) (160 * widthScale)) * 3);
		appGridParams.bottomMargin = (int) (50 * heightScale);
		appGridParams.gravity = Gravity.CENTER;
		appGrid.setNumColumns(4);
		appGrid.setPadding(0, 0, 0, 0);

		// An empty StateListDrawable selector suppresses the default press highlight.
		StateListDrawable emptySelector = new StateListDrawable();
		appGrid.setSelector(emptySelector);
		appGrid.setLayoutParams(appGridParams);

		gridAdapter = new AppGridAdapter(this.context, 0,
				favoriteApps, ((int) (160 * widthScale)),
				((int) (160 * widthScale)));
		appGrid.setAdapter(gridAdapter);
		appGrid.setVerticalScrollBarEnabled(false);
		// Forwards down, move and up events to the locker layout so drags over the grid still
		// reach it; down and move also set panelTouched. Returning false leaves the event to the
		// GridView, so item clicks still fire.
		appGrid.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					LockerLayout.panelTouched = true;
					if(LockerLayout.instance != null)
						LockerLayout.instance.onTouchEvent(event);
					break;
				case MotionEvent.ACTION_UP:
					if(LockerLayout.instance != null)
						LockerLayout.instance.onTouchEvent(event);
					break;
				case MotionEvent.ACTION_MOVE:
					LockerLayout.panelTouched = true;
					if(LockerLayout.instance != null)
						LockerLayout.instance.onTouchEvent(event);
					break;
				}
				return false;
			}

		});

		// In normal mode the position chooses an action; in edit mode a favorite opens the remove
		// dialog and any other cell leaves edit mode.
		appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View view,
					int position, long id) {

					if (!LockscreenHomeView.this.editMode) {
						Activity activity = (Activity) LockscreenHomeView.this.context;
						// Position 0 is the dialer. Devices reporting PHONE_TYPE_NONE get a toast,
						// and the Activity stays open.
						if (position == 0) {

						   try {
							    setKeyboardVisible(false);
								TelephonyManager tm = (TelephonyManager) context
										.getSystemService(Context.TELEPHONY_SERVICE);
								int phoneType = tm.getPhoneType();

								if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
									Toast.makeText(context,
											lockStrings.dialUnavailableToast,
											Toast.LENGTH_LONG).show();
									return;
								}
								
								// A failing dial intent is ignored, and the Activity is finished
								// either way.
								try{
								
									Intent intent = new Intent(Intent.ACTION_DIAL);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
								}
								catch(Exception e){
									
						}
								activity.finish();
							} catch (Exception ex) {
								// Shown when an earlier step, such as the telephony lookup,
								// throws.
								Toast.makeText(context, lockStrings.dialErrorToast,
										Toast.LENGTH_LONG).show();
						   }

						} else if (position == 1) {

							try {
								setKeyboardVisible(false);
								
								// Locked: only the "pluslock_default_browser" flag is saved.
								// Unlocked: a missing package yields a null launch intent, and
								// starting it throws, which drops into the chain of other browser
								// packages below.
								if(isKeyguardLocked()) { /* Locked */
									PlusLockManager.getInstance(context).saveBooleanData(context, "pluslock_default_browser", true);
								}
								else /* Unlocked */ {
									Intent sbrowserIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.browser");
									activity.startActivity(sbrowserIntent);
								}
								activity.finish();


							} catch (Exception ex) { /* Fall back to Samsung Internet, then Chrome */

								try {
									Intent sbrowserIntent = context.getPackageManager().getLaunchIntentForPackage("com.sec.android.app.sbrowser");
									activity.startActivity(sbrowserIntent);
									activity.finish();
								} catch (Exception xx) { 
									
									try {
										Intent chromeIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.chrome");
										activity.startActivity(chromeIntent);
										activity.finish();
									} catch (Exception xxx) {
										xx.printStackTrace();
										// Reached only when all three launch attempts have failed.
										Toast.makeText(context,
												lockStrings.browserErrorToast,
												Toast.LENGTH_LONG).show();
									}
									
								}
								
							
							}
							activity.finish();

						} else if (position == 2) {
							try {
								setKeyboardVisible(false);
								
								// Position 2 opens the camera capture activity with no output
								// target; the Activity finishes even if the launch failed.
								Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(i);
							} catch (Exception ex) {
								ex.printStackTrace();
								Toast.makeText(context, lockStrings.cameraErrorToast,
										Toast.LENGTH_LONG).show();
							}
							activity.finish();
						} else {
							if (LockscreenHomeView.this.favoriteApps != null) {

								// For favorite cells, diff is the favorite index. With two
								// favorites, position 3 gives diff 0 and opens the first; position
								// 5 gives diff 2, equal to the size, so it is the add cell;
								// positions 6–11 do nothing.
								int diff = position - 3;
								if (((LockscreenHomeView.this.favoriteApps.size()) - diff) == 0
									) {

									// Opens the picker only while there are at most eight
									// favorites.
									if (LockscreenHomeView.this.allAppsEnabled) {
										// Constructing the thread shows the loading dialog on this
										// UI thread; start() then lists the apps in the
										// background.
										AppListLoaderThread loadApps = new AppListLoaderThread();
										loadApps.start();
									}
								} else if (((LockscreenHomeView.this.favoriteApps
										.size()) - diff) > 0) {
									
									try {
										setKeyboardVisible(false);
										// A launch failure is swallowed and the Activity stays
										// open; only a successful launch finishes it.
										Intent myApp = context
												.getPackageManager()
												.getLaunchIntentForPackage(
														(String) LockscreenHomeView.this.favoriteApps
																.get(diff));
										activity.startActivity(myApp);
										activity.finish();
									} catch (Exception ex) {
									}
								}

							}
						}

					} else {
						
						// For positions 0–2 diff is negative, so those taps, like taps on the add
						// cell or placeholders, just leave edit mode.
						int diff = position - 3;
						selectedIndex = diff;
						
						if ((diff >= 0) && ((LockscreenHomeView.this.favoriteApps.size() - diff) > 0)) {
							
							optionsDialog = new DialogUtil.OptionsDialog(context, 0.3f, android.R.style.Theme_Translucent_NoTitleBar, true,
											lockStrings.optionsTitle, 
											lockStrings.removeButtonText, 
											lockStrings.optionsMessage,
											new OnClickListener() {
												@Override
												public void onClick(View v) {
													
													try {

														// Removal edits the stored JSON first and the
														// in-memory list second. The package name is read
														// from favoriteApps before the entry at
														// selectedIndex is removed, so swapping these steps
														// would delete the wrong key.
														String flString = PlusLockManager.getInstance(context).loadStringData(context, "pluslock_favorite_app_info_list", "");
														if (flString != null && flString.length() > 0) {
															JSONObject json = new JSONObject(flString);
															if (json != null) {
																			
																json
																		.remove((String) favoriteApps
																				.get(selectedIndex));
																PlusLockManager.getInstance(context).saveStringData(context, "pluslock_favorite_app_info_list", json.toString());
																
																LockscreenHomeView.this.favoriteApps.remove(selectedIndex);
																// Recomputed so the add cell becomes clickable again
																// once the count drops to eight or fewer.
																allAppsEnabled = LockscreenHomeView.this.favoriteApps.size() <= 8;
																// Makes the grid redraw every cell, so the shifted
																// favorites and their badges are rebound.
																gridAdapter.notifyDataSetInvalidated();

															}
														}
													} catch (Exception ex) {
								
													}
													
													// The dialog closes whether or not the removal
													// succeeded.
													optionsDialog.dismiss();
												}
											},
										lockStrings.cancelButtonText, 
										new OnClickListener() {
											@Override
											public void onClick(View v) {
												optionsDialog.dismiss();
											}
										}, false);
							
							
							optionsDialog.show();
						} else {
							LockscreenHomeView.this.editMode = false;
							gridAdapter.notifyDataSetInvalidated();
						}
					}
			}

		});
		
		// A long press on a favorite cell (diff below the favorite count) turns on edit mode and
		// shows badges; other cells, and presses while already editing, change nothing.
		appGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView parent, View view,
					int position, long id) {

				if (position > 2) {

					int diff = position - 3;
					try {

						if (!LockscreenHomeView.this.editMode) {

							if(((LockscreenHomeView.this.favoriteApps
									.size()) - diff) >0) {
							LockscreenHomeView.this.editMode = true;
							 gridAdapter.notifyDataSetInvalidated();
							}

						} 

					} catch (Exception ex) {

					}

				}
				return true; // consume long click event
			}

		});

		searchRegion.addView(appGrid);

		// The label and the 1-px white divider separate the grid from the featured row.
		TextView allAppsLabel = new TextView(this.context);
		LayoutParams allAppsLabelParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		allAppsLabel.setLayoutParams(allAppsLabelParams);
		allAppsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * heightScale));
		allAppsLabel.setTextColor(Color.parseColor("#ffffff"));
		allAppsLabel.setText(lockStrings.allAppsLabel);
		allAppsLabel.setTypeface(Typeface.SANS_SERIF);
		searchRegion.addView(allAppsLabel);

		ImageView whiteLine = new ImageView(this.context);
		LayoutParams whiteLineParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		whiteLineParams.topMargin = (int) (5 * heightScale);
		whiteLineParams.bottomMargin = (int) (50 * heightScale);
		whiteLine.setLayoutParams(whiteLineParams);
		whiteLine.setBackgroundColor(Color.parseColor("#ffffff"));
		searchRegion.addView(whiteLine);

		LinearLayout featuredRow = new LinearLayout(this.context);
		LayoutParams featuredRowParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (242 * widthScale));
		featuredRowParams.gravity = Gravity.CENTER;
		featuredRow.setLayoutParams(featuredRowParams);
		featuredRow.setOrientation(LinearLayout.HORIZONTAL);
		featuredRow.setGravity(Gravity.CENTER);

		// Always four slots; createAppItem leaves slots past the end of featuredApps empty.
		for (int i = 0; i < 4; ++i) {
			featuredRow.addView(createAppItem( i));
		}

		searchRegion.addView(featuredRow);

		// A weighted spacer takes the leftover height below the featured row.
		LinearLayout bottomSpacer = new LinearLayout(this.context);
		LayoutParams bottomSpacerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0,
				1f);
		bottomSpacer.setLayoutParams(bottomSpacerParams);
		searchRegion.addView(bottomSpacer);
		addView(searchRegion);
	}

	/* Icon Loader Thread */
	public class IconLoaderThread extends Thread {

		/**
		 * Package to look up, and the cell ImageView that receives its icon.
		 */
		private String packageName;
		private Bitmap icon;
		private ImageView iconTarget;

		public IconLoaderThread(String packageName, ImageView iconTarget) {
			super();
			this.packageName = packageName;
			this.iconTarget = iconTarget;
		}

		@Override
		public void run() {
			super.run();

			if (iconCache == null)
				iconCache = Collections.synchronizedMap(new WeakHashMap());

			try {
				/* check cache */
				if (iconCache.containsKey(packageName))
					icon = (Bitmap) iconCache.get(packageName);
				else {

					// On a cache miss, the package's icon drawable is drawn into a Bitmap off the
					// main thread and cached when the conversion succeeds.
					icon = BitmapUtil
							.drawableToBitmap(LockscreenHomeView.this.context
									.getPackageManager().getApplicationIcon(
											packageName));
					if (icon != null)
						iconCache.put(packageName, icon);

				}

				// View updates must happen on the main thread, so the result is posted to the main
				// looper; a null icon leaves the cell unchanged.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (icon != null)
							iconTarget.setImageBitmap(icon);
					}
				});

			} catch (PackageManager.NameNotFoundException e) {
				// An uninstalled package is only logged.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Renders twelve grid cells from the package-name list it shares with favoriteApps. Positions
	 * 0–2 are fixed shortcuts, and position 3 onward maps to favorites, then the add cell, then
	 * dot placeholders.
	 */
	public class AppGridAdapter extends ArrayAdapter {

		/**
		 * Cached child lookups for one cell, stored in the cell's tag so reused cells skip
		 * findViewById.
		 */
		public class ViewHolder {

			ImageView iconView;
			ImageView removeBadge;
			LinearLayout iconContainer;

		}

		private int cellWidth, cellHeight;
		private List packageNames;
		private Context context;

		public AppGridAdapter(Context context, int textViewResourceId,
				List objects, int cellWidth, int cellHeight) {
			super(context, textViewResourceId, objects);
			this.packageNames = objects;
			this.context = context;
			this.cellWidth = cellWidth;
			this.cellHeight = cellHeight;
		}

		/**
		 * Builds a cell: a container with the 88 icon centered, and a 48 remove badge overlaid at
		 * the top right; getView looks up ids 10–12 to fill the holder.
		 */
		public View createCellLayout(int position){

			FrameLayout base = new FrameLayout(context);
			base.setLayoutParams(new AbsListView.LayoutParams(cellWidth,
					cellHeight));

			LinearLayout container = new LinearLayout(context);
			container.setLayoutParams(new FrameLayout.LayoutParams(cellWidth,
					cellHeight));
			container.setGravity(Gravity.CENTER);
			container.setId(10);
			container.setOrientation(LinearLayout.VERTICAL);
			
			ImageView iconView = new ImageView(context);
			LayoutParams iconLayout = new LinearLayout.LayoutParams(
					(int) (88 * widthScale), (int) (88 * widthScale));
			iconLayout.gravity = Gravity.CENTER;
			iconView.setId(11);
			iconView.setLayoutParams(iconLayout);
			container.addView(iconView);

			ImageView removeBadge = new ImageView(context);
			FrameLayout.LayoutParams removeBadgeLayout = new FrameLayout.LayoutParams(
					(int) (48 * widthScale), (int) (48 * widthScale));
			removeBadgeLayout.rightMargin = (int) (18 * widthScale);
			removeBadgeLayout.topMargin = (int) (18 * heightScale);
			removeBadgeLayout.gravity = Gravity.TOP | Gravity.RIGHT;
			removeBadge.setId(12);
			removeBadge.setLayoutParams(removeBadgeLayout);

			base.addView(container);
			base.addView(removeBadge);
			
			return base;
		}
		
		@Override
		public int getCount() {
			// Fixed at twelve whatever the list size, so the grid always shows three full rows and
			// favorites past the ninth get no cell.
			return 12;
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) { /* 12 iterations */
			Bitmap bitmap = null;
			ViewHolder holder = null;
			
			// A view without a holder tag is treated as new and rebuilt.
			if (convertView == null || convertView.getTag() == null) {
				convertView = createCellLayout(position);
				holder = new ViewHolder();
				holder.iconContainer = convertView.findViewById(10);
				holder.iconView = convertView.findViewById(11);
				holder.removeBadge = convertView.findViewById(12);
				
				convertView.setTag(holder);
				// Each new cell is tracked weakly, once, so recycle() can release it.
				trackedViews.add(new WeakReference(convertView));
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
							
			// The three shortcut cells always draw the call, browser and camera icons, matching
			// the click actions for positions 0–2.
			if (position == 0) {
				bitmap = BitmapLoader.loadBitmap(context, BitmapLoader.ResourcePaths.ShortcutCallIcon, 
						(int) (88 * widthScale), (int) (88 * widthScale), false);
				if (bitmap != null)
					holder.iconView.setImageBitmap(bitmap);
			} else if(position == 1){
				bitmap = BitmapLoader.loadBitmap(context, BitmapLoader.ResourcePaths.ShortcutBrowserIcon, 
						(int) (88 * widthScale), (int) (88 * widthScale), false);
				if (bitmap != null)
					holder.iconView.setImageBitmap(bitmap);
			}
			else if(position == 2) { 
				bitmap = BitmapLoader.loadBitmap(context, BitmapLoader.ResourcePaths.ShortcutCameraIcon, 
						(int) (88 * widthScale), (int) (88 * widthScale), false);
				if (bitmap != null)
					holder.iconView.setImageBitmap(bitmap);
			}
			else { /* For position 3+ */
				
				// Hidden first, so the add cell and placeholders never show a badge left over from
				// a reused cell.
				holder.removeBadge.setVisibility(View.GONE);
				
				int diff = position - 3;
								
				// With five favorites, position 8 gives diff 5, equal to the size, so it is the
				// add cell; positions 3–7 load icons and 9–11 show dots.
				if ((this.packageNames.size()) - diff == 0) {
					bitmap = BitmapLoader.loadBitmap(context, BitmapLoader.ResourcePaths.ShortcutAddIcon, 
							(int) (88 * widthScale), (int) (88 * widthScale), false);
					if (bitmap != null)
						holder.iconView.setImageBitmap(bitmap);
				} else if ((this.packageNames.size() - diff) > 0) {
					// A new thread starts on each bind; the shared cache saves repeated binds of
					// the same package from reloading its drawable.
					IconLoaderThread iconLoader = new IconLoaderThread(
							(String) this.packageNames.get(diff),
							 holder.iconView);
					iconLoader.start();
					
					bitmap = BitmapLoader.loadBitmap(context, BitmapLoader.ResourcePaths.AppIconRemoveIcon, 
							(int) (48 * widthScale), (int) (48 * widthScale), false);
					holder.removeBadge.setImageBitmap(bitmap);
					// The badge is visible only in edit mode, which a long press turns on.
					if(editMode) {
						holder.removeBadge.setVisibility(View.VISIBLE);
					}
					else {
						holder.removeBadge.setVisibility(View.GONE);
					}
				} else {
					bitmap = BitmapLoader.loadBitmap(context, BitmapLoader.ResourcePaths.ShortcutDotIcon, 
							(int) (88 * widthScale), (int) (88 * widthScale), false);
					if (bitmap != null)
						holder.iconView.setImageBitmap(bitmap);
				}
			}
			
			return convertView;
		}
	}

	/**
	 * Rebuilds favoriteApps from the stored JSON, keeping installed packages in key order and
	 * pruning uninstalled ones from storage.
	 */
	private void loadFavorites() { // called by constructor

		// Keys are collected here and removed after the key loop ends, because removing from the
		// object while iterating its keys could fail.
		List removedItems = new ArrayList();

		allAppsEnabled = true;

		if (favoriteApps != null)
			favoriteApps.clear();

		favoriteApps = new ArrayList();

		try {

			String flString = PlusLockManager.getInstance(context).loadStringData(context, "pluslock_favorite_app_info_list", "");
			if (flString != null && flString.length() > 0) {
				JSONObject json = new JSONObject(flString);
				if (json != null) {
					Iterator keys = json.keys();

					while (keys.hasNext()) {
						String key = (String) keys.next();
						if (isPackageInstalled(key))
							favoriteApps.add(key);
						else
							removedItems.add(key);
					}

					for (int i = 0; i < removedItems.size(); ++i) {
						json.remove((String) removedItems.get(i));
					}

					// The JSON is written back even when nothing was pruned.
					PlusLockManager.getInstance(context).saveStringData(context, "pluslock_favorite_app_info_list", json.toString());
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// More than eight favorites fill all nine slots, so the add cell is disabled.
		if ((favoriteApps != null && favoriteApps.size() > 8))
			allAppsEnabled = false;

	}

	/**
	 * Built on the UI thread from a grid click. The constructor shows a loading dialog there, and
	 * run() queries packages in the background, then calls showAppPicker, which posts to the main
	 * thread.
	 */
	public class AppListLoaderThread extends Thread{

		private DialogUtil.LoadingDialog progressDlg;
		
		public AppListLoaderThread(){
			super();

			try {
			    if (this.progressDlg != null) {
			     this.progressDlg.dismiss();
			    }

			    // Falls back to the translucent theme when DialogUtil cannot supply one.
			    int themeId = android.R.style.Theme_Translucent_NoTitleBar;
			    
					try {
						themeId = DialogUtil.getDialogTheme(LockscreenHomeView.this.context);
					} catch (Exception e) {
						
				}
					
			    this.progressDlg = new DialogUtil.LoadingDialog(LockscreenHomeView.this.context, themeId, true);
			    this.progressDlg.show();

			   } catch (Exception ex) {
			   }
		}

		@Override
		public void run() {
			super.run();

			try {
				Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
				launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				PackageManager pm = LockscreenHomeView.this.context
						.getPackageManager();

				// Asks for every activity that handles MAIN with the LAUNCHER category, the set a
				// home screen lists.
				List installedPackages = pm.queryIntentActivities(launcherIntent,
						PackageManager.GET_META_DATA);

				String packageName;
				String className;

				LockscreenHomeView.this.installedApps = new ArrayList();
				ResolveInfo pi;
				Iterator it = installedPackages.iterator();
				
				while(it.hasNext()) {
					pi = (ResolveInfo) it.next();
					// Only non-system apps with a non-empty label, package and class name and a
					// non-null icon become InstalledApp entries.
					if (!isSystemApp(pi)) {
						packageName = pi.activityInfo.packageName;
						className = pi.activityInfo.name;

						CharSequence c = pi.loadLabel(pm);

						Drawable icon = pi.loadIcon(pm);

						if (c != null && c.length() > 0 && packageName != null
								&& packageName.length() > 0
								&& className != null && className.length() > 0
								&& icon != null) {
							InstalledApp app = new InstalledApp(c.toString(),
									icon, packageName, className);
							LockscreenHomeView.this.installedApps.add(app);

						}

					}

				}
				// Called on this background thread; showAppPicker posts the dialog work to the
				// main looper itself.
				showAppPicker();
			   } catch (Exception ex) {
			   } finally {
			    // The loading dialog is dismissed whether the query succeeded or threw.
			    if (this.progressDlg != null) {
			    	this.progressDlg.dismiss();
			   }
			}

		}

	}

	/**
	 * Opens the picker over installedApps on the main thread, and only while the Activity is not
	 * finishing, so no dialog is attached to a closing Activity.
	 */
	private void showAppPicker(){ 	

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {

				try {

					if (!((Activity) LockscreenHomeView.this.context).isFinishing()) {
					
						try {
					    
						// Picking an entry adds its package as both key and value of the stored
						// JSON, appends it to favoriteApps and refreshes the grid. For example,
						// stored {"a":"a"} plus b becomes {"a":"a","b":"b"}, and the add cell
						// moves from position 4 to 5.
						appPickerDialog = new DialogUtil.AppPickerDialog(LockscreenHomeView.this.context, android.R.style.Theme_Translucent_NoTitleBar, "Select", LockscreenHomeView.this.installedApps, false, new AdapterView.OnItemClickListener() {

						    @Override
						    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
						    	
						    	try {
									String flString = PlusLockManager.getInstance(context).loadStringData(context, "pluslock_favorite_app_info_list", "");
									if (flString != null && flString.length() > 0) {
										JSONObject json = new JSONObject(flString);
										if (json != null) {
											
											// position indexes installedApps, the same list the
											// dialog was built from.
											String packageName = ((InstalledApp)LockscreenHomeView.this.installedApps.get(position)).getPackageName();
											
											// A package already stored only triggers a toast, so
											// favoriteApps never gets duplicates through this
											// path.
											if (json.has(packageName))
												Toast.makeText(context, lockStrings.favoriteExistsToast, Toast.LENGTH_LONG).show();
											else {
												json.put(packageName, packageName);
												PlusLockManager.getInstance(context).saveStringData(context, "pluslock_favorite_app_info_list", json.toString());
												LockscreenHomeView.this.favoriteApps.add(packageName);
												gridAdapter.notifyDataSetChanged();
												
												Toast.makeText(context, lockStrings.favoriteAddedToast, Toast.LENGTH_LONG).show();
											}
										}
									} else {
										
										// With nothing stored yet, a new object is created; this
										// path adds the app without the confirmation toast.
										String packageName = ((InstalledApp)LockscreenHomeView.this.installedApps.get(position)).getPackageName();
										
										JSONObject json = new JSONObject();
										json.put(packageName, packageName);
										PlusLockManager.getInstance(context).saveStringData(context, "pluslock_favorite_app_info_list", json.toString());
										LockscreenHomeView.this.favoriteApps.add(packageName);
										gridAdapter.notifyDataSetChanged();
									}

								} catch (Exception ex) {
								}
						    	
						    	// Closes after every pick, including duplicates and failures.
						    	appPickerDialog.dismiss();
						    }
						    
						}, true);
						
						appPickerDialog.show();
						
					    
					} catch (Exception ex) {

					}
					

				   }

				} catch (Exception ex) {

				}

			}
		});
		
	}
	
	/**
	 * True while the keyguard is showing or input is restricted; callers then save a URL or flag
	 * instead of launching.
	 */
	private boolean isKeyguardLocked() {
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager.inKeyguardRestrictedInputMode();
	}
	
	/**
	 * If edit mode is on, this only leaves it. Otherwise it closes the locker panel.
	 */
	public void exitEditMode() {
		if(editMode) {
			editMode = false;
			if(gridAdapter != null) /* Prevent null pointer exception */
				gridAdapter.notifyDataSetInvalidated();
		}
		else {
			if(LockerLayout.instance != null)
				LockerLayout.instance.closePanel(true);
		}
	}
	
	/**
	 * Showing focuses the search box first so the forced soft input targets it; hiding uses the
	 * box's window token. Any failure is only logged.
	 */
	public void setKeyboardVisible(boolean visible) {
		try {
			if(visible) {
				searchBox.requestFocus();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(searchBox, InputMethodManager.SHOW_FORCED);
			}
			else {
				InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Like exitEditMode, but does nothing when edit mode is already off instead of closing the
	 * panel.
	 */
	public void cancelEditMode() {
		if(editMode) {
			editMode = false;
			if(gridAdapter != null) /* Prevent null pointer exception */
				gridAdapter.notifyDataSetInvalidated();
		}
	}
	
	/**
	 * Returns the view to idle: edit mode off, keyboard hidden, panel closed with false; any
	 * failure is swallowed.
	 */
	public void resetState() {
		try {
			editMode = false;
			if(gridAdapter != null) /* Prevent null pointer exception */
				gridAdapter.notifyDataSetInvalidated();
			
			setKeyboardVisible(false);
			
			if(LockerLayout.instance != null)
				LockerLayout.instance.closePanel(false);
			
		}
		catch(Exception ex) {
			
		}
	}
	
	/**
	 * Call only at teardown. It recycles every cell still reachable, then sets trackedViews to
	 * null, so the adapter must not create cells afterward; then it empties the icon cache.
	 */
	public void recycle() {
		
		
		try { /* trackedViews recycle */
			
			if (trackedViews != null) {
				Iterator<WeakReference> it = trackedViews.iterator();
				WeakReference weakReference;

				while (it.hasNext()) {
					weakReference = it.next();
					RecycleUtils.recursiveRecycle((View) weakReference.get());
				}

				trackedViews.clear();
				trackedViews = null;

			}

		} catch (Exception ex) {

		}

		
		try { /* Icon cache release */
			

			 if(this.iconCache != null) {
		  
			  // Keys are copied to an array first, so entries can be removed without iterating the
			  // live key set.
			  Object[] keys = this.iconCache.keySet().toArray();
			  String key;

			  Bitmap cachedBitmap;
			  
			  for(int i = 0; i < keys.length; ++i) {
				   
			   key = (String)keys[i];
			   cachedBitmap = (Bitmap)iconCache.get(key);
			
			   if(cachedBitmap != null) {
				 iconCache.remove(key);
			   }
			  }

			  // Also drops entries whose bitmap was null, which the loop skips.
			  iconCache.clear();
			  
			 }
			

		} catch (Exception ex) {
			
			// Even if the loop throws, the cache is still emptied.
			if(iconCache != null)
				iconCache.clear();
		}
		
	}
}
