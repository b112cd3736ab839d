/*
 * Builds the SDK's dialogs in code. box and text make the white rounded panel and its labels;
 * setUp sizes the content to 85 percent of the screen width, makes the window background
 * transparent and dims the screen behind. OptionsDialog, LoadingDialog and AppPickerDialog
 * assemble their views in the constructor, so each is ready to show once built.
 */
package com.igaworks.adpopcorn.pluslock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.igaworks.adpopcorn.pluslock.model.InstalledApp;

import java.util.ArrayList;

/**
 * The SDK's dialogs, built in code on a translucent theme: a white box over a dimmed screen.
 */
public class DialogUtil {

	/**
	 * Both return the same translucent, title-less theme; the context is ignored.
	 */
	public static int getDialogLayout(Context context) {
		return android.R.style.Theme_Translucent_NoTitleBar;
	}

	public static int getDialogTheme(Context context) {
		return android.R.style.Theme_Translucent_NoTitleBar;
	}

	private static LinearLayout box(Context context) {
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		// 20 dp in pixels. Example: density 3 gives 60 px padding and, below, a 30 px corner
		// radius.
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		box.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(padding / 2);
		box.setBackground(background);
		return box;
	}

	private static TextView text(Context context, String value, float size) {
		TextView view = new TextView(context);
		view.setText(value);
		view.setTextColor(Color.parseColor("#282828"));
		view.setTextSize(size);
		// The 16 here is raw pixels, not dp.
		view.setPadding(0, 0, 0, 16);
		return view;
	}

	private static void setUp(Dialog dialog, View content, float dimAmount, boolean cancelable) {
		// Width is 85 percent of the screen width, e.g. 1080 px gives 918 px; height wraps the
		// content.
		dialog.setContentView(content, new ViewGroup.LayoutParams((int) (dialog.getContext().getResources()
				.getDisplayMetrics().widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(cancelable);
		// The transparent background leaves only the rounded box visible over the dimmed screen.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.getWindow().setDimAmount(dimAmount);
		dialog.getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * A title, a message and two buttons that run the listeners handed in.
	 */
	public static class OptionsDialog extends Dialog {

		/**
		 * Takes back-key cancel and touch-outside cancel separately.
		 */
		public OptionsDialog(Context context, float dimAmount, boolean cancelable, int theme, boolean touchOutside,
				String title, String message, String okText, View.OnClickListener okListener, String cancelText,
				View.OnClickListener cancelListener, boolean unused) {
			super(context, theme);
			build(dimAmount, cancelable, touchOutside, title, message, okText, okListener, cancelText, cancelListener);
		}

		/**
		 * Argument order differs from the other constructor: okText comes before message, and
		 * cancelable is used for both back-key and touch-outside cancelling.
		 */
		public OptionsDialog(Context context, float dimAmount, int theme, boolean cancelable, String title,
				String okText, String message, View.OnClickListener okListener, String cancelText,
				View.OnClickListener cancelListener, boolean unused) {
			super(context, theme);
			build(dimAmount, cancelable, cancelable, title, message, okText, okListener, cancelText, cancelListener);
		}

		private void build(float dimAmount, boolean cancelable, boolean touchOutside, String title, String message,
				String okText, View.OnClickListener okListener, String cancelText,
				View.OnClickListener cancelListener) {
			Context context = getContext();
			LinearLayout box = box(context);
			box.addView(text(context, title, 18));
			box.addView(text(context, message, 15));
			LinearLayout buttons = new LinearLayout(context);
			// Buttons sit at the end; cancel is added first so ok ends up last.
			buttons.setGravity(Gravity.END);
			Button cancel = new Button(context);
			cancel.setText(cancelText);
			cancel.setOnClickListener(cancelListener);
			Button ok = new Button(context);
			ok.setText(okText);
			ok.setOnClickListener(okListener);
			buttons.addView(cancel);
			buttons.addView(ok);
			box.addView(buttons);
			setUp(this, box, dimAmount, cancelable);
			// Runs after setUp: on Android, passing true here also makes the dialog cancelable, so
			// touchOutside true overrides cancelable false.
			setCanceledOnTouchOutside(touchOutside);
		}
	}

	/**
	 * A spinning indicator shown while a list loads.
	 */
	public static class LoadingDialog extends Dialog {

		public LoadingDialog(Context context, int theme, boolean cancelable) {
			super(context, theme);
			// Does not go through setUp, so the theme alone decides its width, background and
			// dimming.
			setContentView(new ProgressBar(context));
			setCancelable(cancelable);
		}
	}

	/**
	 * Lists the apps in the order given, each with its icon and label; a tap hands its position to
	 * the listener.
	 */
	public static class AppPickerDialog extends Dialog {

		public AppPickerDialog(Context context, int theme, String title, final ArrayList<InstalledApp> apps,
				boolean cancelable, AdapterView.OnItemClickListener listener, boolean touchOutside) {
			super(context, theme);
			final Context ctx = context;
			LinearLayout box = box(context);
			box.addView(text(context, title, 18));
			ListView list = new ListView(context);
			list.setAdapter(new BaseAdapter() {
				public int getCount() {
					return apps.size();
				}

				public Object getItem(int position) {
					return apps.get(position);
				}

				public long getItemId(int position) {
					return position;
				}

				public View getView(int position, View convertView, ViewGroup parent) {
					// A new row is built on every call; convertView is not reused.
					LinearLayout row = new LinearLayout(ctx);
					row.setGravity(Gravity.CENTER_VERTICAL);
					row.setPadding(0, 8, 0, 8);
					// 40 dp icon, e.g. 120 px at density 3.
					int size = (int) (40 * ctx.getResources().getDisplayMetrics().density);
					ImageView icon = new ImageView(ctx);
					icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
					icon.setImageDrawable(apps.get(position).getIcon());
					row.addView(icon);
					TextView label = text(ctx, apps.get(position).getLabel(), 15);
					label.setPadding(16, 0, 0, 0);
					row.addView(label);
					return row;
				}
			});
			// The listener gets the row position, which matches the index in apps since the
			// adapter maps positions directly.
			list.setOnItemClickListener(listener);
			box.addView(list);
			// Dim is fixed at 0.5 for this dialog.
			setUp(this, box, 0.5f, cancelable);
			setCanceledOnTouchOutside(touchOutside);
		}
	}
}
