/*
 * Builds the lock screen from the first item of the content list: a full-screen image, a menu row
 * near the top and a LockerLayout over both, all sized by the BitmapUtil screen factors. For a
 * type 16 content with a video, it can play the video on a SurfaceView inserted just above the
 * image. A countdown Runnable feeds the layout's timer until completion records the video as
 * watched. A bar-icon drag is tracked across onIconTouched, onInterceptTouchEvent and onTouchEvent
 * and ends in unlock, the action or a reset of the guide, while LockerLayout calls back for its
 * own choices and panel changes.
 */
package com.igaworks.adpopcorn.pluslock.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.igaworks.adpopcorn.pluslock.cache.ImageCache;
import com.igaworks.adpopcorn.pluslock.core.PlusLockManager;
import com.igaworks.adpopcorn.pluslock.core2.BitmapUtil;
import com.igaworks.adpopcorn.pluslock.model.AdItem;
import com.igaworks.adpopcorn.pluslock.model.ContentsModel;

import java.util.ArrayList;

/**
 * The lock screen's root: the content on screen, the menu row and the LockerLayout with its bar
 * and panel. LockerLayout reports the user's choices here.
 */
public class LockerMainView extends FrameLayout {

	/**
	 * Points at the most recently built view; the constructor sets it first.
	 */
	public static LockerMainView instance;

	private Activity activity;
	private AdItem contents;
	private LockMenuView menuView;
	private LockerLayout lockerLayout;
	/**
	 * Kept because the icon-drag threshold in onTouchEvent is measured in these scaled units.
	 */
	private double widthScale;
	/**
	 * rpl, unit and reward are kept so the completion listener can restore the point texts after a
	 * video ends.
	 */
	private long rpl;
	private String unit;
	private long reward;
	/**
	 * Non-null only between playVideo and stopVideo; playVideo uses it as its busy flag.
	 */
	private MediaPlayer player;
	private SurfaceView videoView;

	/**
	 * About once a second while the video plays: the time left.
	 */
	private final Runnable countdown = new Runnable() {
		@Override
		public void run() {
			if (player == null)
				return;
			// Mode 1 with the total and elapsed times: a 30000 ms video at 12000 ms passes 30000
			// and 12000.
			lockerLayout.updateTimer(1, player.getDuration(), player.getCurrentPosition());
			// Reschedules itself every second; stopVideo's removeCallbacks ends the chain, and the
			// null check stops a tick that was already queued.
			postDelayed(this, 1000L);
		}
	};

	/**
	 * While an icon of layouts 0 and 2 is dragged: which one, where the drag started and whether
	 * it has left the icon.
	 */
	private boolean iconDragging = false;
	private boolean iconLeft;
	private float dragStartX, dragStartY;
	private boolean iconReached;

	public LockerMainView(Activity activity, ContentsModel model, ArrayList<AdItem> contentsList, int layoutMode) {
		super(activity);
		instance = this;
		this.activity = activity;
		// Only the first item is shown; an empty list leaves contents null, which below becomes
		// campaign type 0 and zero reward.
		this.contents = contentsList.isEmpty() ? null : contentsList.get(0);

		BitmapUtil.initScreenMetrics(activity);
		widthScale = BitmapUtil.getWidthScale();
		double heightScale = BitmapUtil.getHeightScale();
		int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

		final ImageView contentImage = new ImageView(activity);
		contentImage.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// FIT_XY stretches the image to the whole screen without keeping its aspect ratio.
		contentImage.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(contentImage);
		if (contents != null && contents.getImageUrl() != null) {
			// The image is requested at full screen size; the callback sets it only when a bitmap
			// arrived, so a failed load leaves the view empty.
			ImageCache.displayImage(activity, contents.getImageUrl(), contentImage, screenWidth,
					activity.getResources().getDisplayMetrics().heightPixels, false, new ImageCache.LoadCallback() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap, String key, boolean loaded) {
							if (bitmap != null)
								contentImage.setImageBitmap(bitmap);
						}
					});
		}

		menuView = new LockMenuView(activity, LinearLayout.HORIZONTAL, widthScale, heightScale);
		FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		menuParams.gravity = Gravity.TOP;
		// 40 scaled units: with a height scale of 1.5 the top margin is 60 px.
		menuParams.topMargin = (int) (40 * heightScale);
		menuParams.leftMargin = menuParams.rightMargin = (int) (40 * widthScale);
		menuView.setLayoutParams(menuParams);
		addView(menuView);

		lockerLayout = new LockerLayout(activity, contents != null ? contents.getCampaignType() : 0, screenWidth,
				widthScale, heightScale, contentsList, layoutMode);
		lockerLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(lockerLayout);

		// With no model, rpl is 0 and the unit is empty, so the point texts still get valid
		// values.
		rpl = model != null ? model.getRpl() : 0L;
		unit = model != null && model.getRewardUnit() != null ? model.getRewardUnit() : "";
		reward = contents != null ? contents.getRewardQuantity() : 0L;
		lockerLayout.setPointTexts(rpl, unit, reward, unit, false);
		// The countdown shows only for a video: finished once watched, hidden until it plays.
		lockerLayout.updateTimer(hasVideo() && lockerLayout.isVideoCompleted(contents) ? 3 : 4, 0, 0);
		lockerLayout.updateGuide(true, false, false, 0.0F, rpl, unit);
		// Autoplay runs only for a video not yet watched, and only while the stored setting allows
		// it; it reads as true when never saved.
		if (hasVideo() && !lockerLayout.isVideoCompleted(contents)
				&& PlusLockManager.getInstance(activity).loadBooleanData(activity, "pluslock_auto_play_onoff", true))
			playVideo();
	}

	/**
	 * A type 16 content whose campaign has a video.
	 */
	private boolean hasVideo() {
		// Every step is null-checked, so an empty list or a campaign without a video URL reads as
		// no video.
		return contents != null && contents.getCampaignType() == 16 && contents.getCampaign() != null
				&& contents.getCampaign().getVideoUrl() != null;
	}

	/**
	 * Plays the content's video over its image, from the cache where it was downloaded, and drives
	 * the bar's countdown. Does nothing while it plays.
	 */
	private void playVideo() {
		// A second call while a player exists does nothing, so the action cannot start two
		// players.
		if (player != null)
			return;
		String url = contents.getCampaign().getVideoUrl();
		String cached = ImageCache.getCacheFilePath(url, true);
		videoView = new SurfaceView(activity);
		videoView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Index 1 puts the surface above the content image at index 0 and below the menu and the
		// LockerLayout.
		addView(videoView, 1);
		player = new MediaPlayer();
		// The display is attached whenever the surface exists and detached when it is destroyed,
		// because the surface may be created before or after the player is prepared.
		videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				if (player != null)
					player.setDisplay(holder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (player != null)
					player.setDisplay(null);
			}
		});
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Starts playback, switches the timer to mode 0, then runs the first countdown
				// tick now; it repeats every second after that.
				mp.start();
				lockerLayout.updateTimer(0, 0, 0);
				countdown.run();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The player is released first, then the campaign's contents key is added to the
				// completed-video list before the timer shows mode 3 and the lock type and points
				// are set again.
				stopVideo();
				PlusLockManager.getInstance(activity).saveListData(activity, "pluslock_already_complete_video_list",
						contents.getCampaign().getContentsKey());
				lockerLayout.updateTimer(3, 0, 0);
				lockerLayout.setLockType(contents.getCampaignType());
				lockerLayout.setPointTexts(rpl, unit, reward, unit, false);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener.
				stopVideo();
				return true;
			}
		});
		try {
			// Plays the cached file when getCacheFilePath found one in the video cache, otherwise
			// streams from the URL.
			player.setDataSource(cached != null ? cached : url);
			player.prepareAsync();
		} catch (Exception e) {
			// A bad source or state tears the player and surface down at once, so the content
			// image shows again.
			stopVideo();
		}
	}

	private void stopVideo() {
		// Can run more than once: callbacks are removed, and the player and surface are touched
		// only while they exist.
		removeCallbacks(countdown);
		if (player != null)
			player.release();
		player = null;
		if (videoView != null)
			removeView(videoView);
		videoView = null;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Releases the player when the view leaves the window, so it does not keep playing after
		// the activity is gone.
		stopVideo();
		super.onDetachedFromWindow();
	}

	public void onUnlockSelected() {
		activity.finish();
	}

	/**
	 * Opens the landing of the content on screen and closes the lock screen; for a video not yet
	 * watched, the action is to watch it, and the bar goes back to its rest.
	 */
	public void onActionSelected() {
		// For an unwatched video the action starts the video instead of leaving, and
		// resetUnlockGuide plus updateGuide put the bar back to its rest.
		if (hasVideo() && !lockerLayout.isVideoCompleted(contents)) {
			playVideo();
			lockerLayout.resetUnlockGuide();
			lockerLayout.updateGuide(false, false, false, 0.0F, -1L, "");
			return;
		}
		try {
			if (contents != null && contents.getRedirectUrl() != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(contents.getRedirectUrl()));
				// NEW_TASK so the landing opens in its own task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
		} catch (Exception e) {
		}
		// The lock screen is closed even when there is no redirect URL or the intent could not be
		// started.
		activity.finish();
	}

	/**
	 * Called on the touch down of a bar icon of layouts 0 and 2 (left: unlock, right: action); the
	 * rest of the gesture arrives at onTouchEvent.
	 */
	public void onIconTouched(boolean left) {
		// Set during the child's handling of the down; onInterceptTouchEvent has already reset the
		// fields for the new gesture.
		iconDragging = true;
		iconLeft = left;
		iconReached = false;
	}

	/**
	 * Each gesture starts here. The closed panel lies over the lower part of the icons and
	 * LockerLayout takes what starts on it, so a drag that began on an icon is taken back from the
	 * layout at its first move; the moves then arrive at onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Each new gesture clears any drag left from the last one and records its raw screen
			// start point, which the distance is measured from.
			iconDragging = false;
			dragStartX = event.getRawX();
			dragStartY = event.getRawY();
			// Returning false lets the down reach the children, so the icon can call
			// onIconTouched.
			return false;
		}
		if (iconDragging)
			LockerLayout.panelTouched = false;
		return iconDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!iconDragging)
			return false;
		// Returning true for the down keeps the gesture here when no child took it.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			return true;
		// Straight-line distance in raw pixels: a move of 60 right and 80 up is 100. With
		// widthScale 1.5 the threshold is 135, so that drag has not yet reached it.
		float distance = (float) Math.hypot(event.getRawX() - dragStartX, event.getRawY() - dragStartY);
		// The drag counts once it has left the 90-unit icon.
		iconReached = distance >= 90.0 * widthScale;
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// While moving, the guide follows the drag for the touched side and shows whether the
			// threshold is passed.
			lockerLayout.updateGuide(iconLeft, true, iconReached, distance, -1L, "");
			return true;
		}
		// Any action other than down or move ends the drag, including a cancel.
		iconDragging = false;
		// Only a lift past the threshold selects a side; a cancel, or a lift short of it, resets
		// that side's guide.
		if (event.getAction() == MotionEvent.ACTION_UP && iconReached) {
			if (iconLeft)
				onUnlockSelected();
			else
				onActionSelected();
		} else {
			lockerLayout.updateGuide(iconLeft, false, false, 0.0F, -1L, "");
		}
		return true;
	}

	public void onPanelOpened() {
		// INVISIBLE keeps the menu's space in the layout while the panel is open.
		menuView.setVisibility(View.INVISIBLE);
	}

	public void onPanelClosed() {
		menuView.setVisibility(View.VISIBLE);
	}
}
