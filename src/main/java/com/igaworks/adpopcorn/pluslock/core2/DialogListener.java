/*
 * Lazily builds one process-wide set of fixed English texts for dialogs and the lock screen;
 * callers read the public fields directly after getInstance.
 */
package com.igaworks.adpopcorn.pluslock.core2;

import android.content.Context;

/**
 * The texts of the permission dialog and of every lock-screen view, as plain text.
 */
public class DialogListener {

	/**
	 * Created on the first getInstance call; getInstance has no locking.
	 */
	private static DialogListener instance;

	public String dialogTitle;
	public String permissionMessage;
	public String settingsButtonText;
	public String cancelButtonText;

	public String searchHint;
	public String searchEmptyMessage;
	public String naverName;
	public String daumName;
	public String googleName;

	public String webLabel;
	public String signLabel;
	public String downloadLabel;
	public String videoLabel;
	public String unlockLabel;
	public String leftGuide;
	public String rightWebGuide;
	public String rightDefaultGuide;
	public String rightDownloadGuide;
	public String rightVideoGuide;

	public String allAppsLabel;
	public String dialUnavailableToast;
	public String dialErrorToast;
	public String browserErrorToast;
	public String cameraErrorToast;
	public String favoriteExistsToast;
	public String favoriteAddedToast;
	public String optionsTitle;
	public String optionsMessage;
	public String removeButtonText;

	/**
	 * The context is not used: the texts are literals, not resources, so they do not follow the
	 * device language.
	 */
	public static DialogListener getInstance(Context context) {
		if (instance == null) {
			instance = new DialogListener();
			instance.loadStrings();
		}
		return instance;
	}

	/**
	 * Public, so calling it again resets every field a caller has changed back to these texts.
	 */
	public void loadStrings() {
		dialogTitle = "Permissions needed";
		permissionMessage = "The lock screen needs the accounts and storage permissions. Allow them in the app settings.";
		settingsButtonText = "Settings";
		cancelButtonText = "Cancel";

		searchHint = "Search the web";
		searchEmptyMessage = "Enter a search word.";
		naverName = "Naver";
		daumName = "Daum";
		googleName = "Google";

		webLabel = "Visit";
		signLabel = "Sign up";
		downloadLabel = "Install";
		videoLabel = "Watch";
		unlockLabel = "Unlock";
		leftGuide = "Slide to unlock";
		rightWebGuide = "Slide to visit";
		rightDefaultGuide = "Slide to take part";
		rightDownloadGuide = "Slide to install";
		rightVideoGuide = "Slide to watch";

		allAppsLabel = "Favorite apps";
		dialUnavailableToast = "This device cannot make calls.";
		dialErrorToast = "The dialer could not be opened.";
		browserErrorToast = "No browser could be opened.";
		cameraErrorToast = "The camera could not be opened.";
		favoriteExistsToast = "This app is already a favorite.";
		favoriteAddedToast = "Added to favorites.";
		optionsTitle = "Remove favorite";
		optionsMessage = "Remove this app from the lock screen?";
		removeButtonText = "Remove";
	}
}
