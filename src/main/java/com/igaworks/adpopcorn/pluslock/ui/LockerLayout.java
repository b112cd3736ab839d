/*
 * Builds, in code, the bottom unlock area of a lock screen and a search panel that slides up over
 * it, sizing every view by multiplying fixed pixel values by widthScale and heightScale. The
 * constructor runs initDrawables before initLayout, because initLayout uses the backgrounds, guide
 * animations and topOffset the first one creates. initLayout builds a two-icon bar for layoutMode
 * 0 and 2 and a draggable center guide for any other mode. Child touch listeners set the static
 * panelTouched and guideTouched flags, which onTouchEvent reads to move either the panel or the
 * guide. Outcomes go to LockerMainView.instance callbacks, and a search opens a browser or saves
 * its URL, then finishes the activity.
 */
package com.igaworks.adpopcorn.pluslock.ui;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.igaworks.adpopcorn.pluslock.activity.PlusLockActivity;
import com.igaworks.adpopcorn.pluslock.core.BitmapLoader;
import com.igaworks.adpopcorn.pluslock.core.BitmapLoader.ResourcePaths;
import com.igaworks.adpopcorn.pluslock.core.PlusLockManager;
import com.igaworks.adpopcorn.pluslock.core2.DebugLog;
import com.igaworks.adpopcorn.pluslock.core2.DialogListener;
import com.igaworks.adpopcorn.pluslock.core2.DisplayUtil;
import com.igaworks.adpopcorn.pluslock.model.AdItem;
import com.igaworks.adpopcorn.pluslock.video.ProgressDrawable;

import java.util.ArrayList;

public class LockerLayout extends FrameLayout {

    /**
     * Static touch flags shared between the child touch listeners and onTouchEvent: panelTouched
     * marks a gesture that began on the search panel, guideTouched one that began on the unlock
     * guide. Every DOWN listener sets one flag and clears the other, and every UP clears both, so
     * onTouchEvent sees at most one gesture source at a time.
     */
    public static boolean panelTouched;
    public static boolean guideTouched;
    /**
     * Assigned in the constructor, so it refers to the most recently constructed layout.
     */
    public static LockerLayout instance;
    private String logTag = "LockerUILayout";
    /**
     * Chooses the icon set and the guide and label strings. Values 0, 1, 2, 6, 7, 12 and 16 have
     * their own branches, and any other value falls back to the web images and the web or default
     * labels.
     */
    private int lockType = 0;

    /**
     * String table loaded in initDrawables; every toast, label and guide text in this class is
     * read from it.
     */
    private DialogListener strings;

    /**
     * Vertical distance of the current panel drag, touchY minus dragStartY, where both are raw
     * screen Y values clamped to 0..topOffset; a negative value means an upward drag. The snap
     * animations read it on every frame after the gesture ends, so a new DOWN during one of them
     * changes that animation's path.
     */
    private float dragDelta = 0.0F;
    private float dragStartY = 0.0F;
    private float touchY = 0.0F;
    /**
     * When true, onTouchEvent ignores every gesture even if a touch flag is set.
     */
    private boolean touchLocked = false;
    /**
     * True when the panel rests at topMargin 0 and false when it rests at topOffset. The drag
     * animations set it from their first frame rather than at their end.
     */
    private boolean panelOpen = false;
    /**
     * Search engine indices. They equal the row positions of SearchEngineAdapter, because the
     * click listener reads the tapped row's id. searchEngine holds the current index and is
     * persisted as a long under pluslock_search_web_type.
     */
    private final int naverEngine = 0;
    private final int daumEngine = 1;
    private final int googleEngine = 2;
    private int searchEngine = 0;
    /**
     * Query prefixes. search appends the keyword after Uri.encode, so a keyword of a b becomes
     * a%20b at the end of the chosen prefix.
     */
    private final String naverUrl = "https://m.search.naver.com/search.naver?query=";
    private final String daumUrl = "https://m.search.daum.net/search?q=";
    private final String googleUrl = "https://www.google.co.kr/search?q=";
    /**
     * Extra bottom margin added to every view of the bar layout so that it clears the navigation
     * bar. It stays 0 on smaller screens, as decided in initLayout.
     */
    private int navBarHeight = 0;
    /**
     * Zone the dragged guide is in. onTouchEvent compares currentState with these values, so icon
     * swaps and animation restarts happen once per zone change and not on every MOVE.
     */
    private int stateCenter = 0;
    private int stateLeft = 1;
    private int stateRight = 2;
    private int currentState = 0;
    /**
     * Last state passed to updateTimer. Together with timerFinished it selects the right-side
     * guide text for lockType 16. timerFinished becomes true in state 3 and false in states 0 and
     * 5.
     */
    private int timerState = 0;
    private boolean timerFinished = false;
    /**
     * 0 and 2 build the two-icon bar, and any other value builds the center guide. Only 1 and 3
     * also refresh the side icons in setLockType and resetUnlockGuide.
     */
    private int layoutMode = 3;
    /**
     * Panel top margin in the closed position, set in initDrawables to 1150 or 1155 scaled by
     * heightScale. With heightScale 1 the closed panel starts 1150 px down and the open panel sits
     * at 0.
     */
    private int topOffset = 0;
    /**
     * Pixels subtracted from the bar height and the guide's bottom margin in the center-guide
     * layout when heightScale is below 1. It is always 0 in the bar layout.
     */
    private int bottomOffset = 0;

    private Context context;
    /**
     * Width used for the right-hand zone limits in onTouchEvent. The runnable posted at the end of
     * initLayout replaces it with the measured width.
     */
    private int layoutWidth;
    private double widthScale;
    private double heightScale;
    /**
     * Passed unchanged to the panel, which renders it.
     */
    private ArrayList contentsList;

    /**
     * Search panel that slides over the lock screen. It is positioned only by rewriting its
     * topMargin.
     */
    private LockscreenHomeView panel;
    private FrameLayout guideLayout;
    private LinearLayout engineAnchor;
    /**
     * Panel children looked up by ids 21 and 20. Their background is dark translucent while the
     * panel is open or being dragged, and transparent once it closes.
     */
    private LinearLayout overlayLayout2;
    private LinearLayout overlayLayout;
    private LinearLayout timerLayout;
    private LinearLayout leftBadge;
    private LinearLayout rightBadge;
    private LinearLayout blinkLayout;
    private LinearLayout completeLayout;
    /**
     * Backgrounds shared by several views and built once in initDrawables. blueBackground is
     * reused on both side icons to mark whichever one is active.
     */
    private GradientDrawable glowBackground;
    private GradientDrawable whiteOval;
    private GradientDrawable badgeBackground;
    private GradientDrawable timerBackground;
    private GradientDrawable blinkBackground;
    private GradientDrawable completeBackground;
    private GradientDrawable roundedBackground;
    private GradientDrawable guideBackground;
    private GradientDrawable blueBackground;
    private ImageView actionIcon;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private ImageView leftGuideIcon;
    private ImageView arrowIcon;
    private ImageView engineIcon;
    private ImageView searchButton;
    private ImageView leftLabelImage;
    private ImageView rightLabelImage;
    private ImageView completeIcon;
    private ImageView rightGuideIcon;
    private ImageView unlockIcon;
    private TextView titleText;
    private TextView timerText;
    private TextView centerText;
    private TextView pointsText;
    private TextView leftText;
    private PopupWindow enginePopup;
    private EditText searchInput;
    private ProgressBar progressBar;
    /**
     * Five-frame loops set as the backgrounds of the two guide arrows. They run while the guide
     * sits in the center zone and are stopped and replaced by still images when a side zone is
     * reached.
     */
    private AnimationDrawable leftGuideAnim;
    private AnimationDrawable rightGuideAnim;
    /**
     * Ring drawables for the guide's progress bar: the thick ring while a timer counts, the thin
     * ring otherwise.
     */
    private ProgressDrawable thickProgress;
    private ProgressDrawable thinProgress;

    /**
     * Last points and unit given to updateGuide. They are kept across calls so that a later call
     * passing -1 or an empty unit still shows the earlier values in the left guide text.
     */
    private long pendingPoints;
    private String pendingUnit;

    /**
     * Attached to searchInput near the end of initLayout, so the keyboard's go key behaves like
     * the search button.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // Returning true for every action keeps the editor from running its default action.
            if (actionId == EditorInfo.IME_ACTION_GO) {
                // Only a non-empty query runs search. An empty query with GO shows the empty-query
                // toast, and other actions do nothing.
                if (searchInput != null && searchInput.getText().length() > 0) {
                    search();
                    return true;
                }
                Toast.makeText(context, strings.searchEmptyMessage, Toast.LENGTH_LONG).show();
            }
            return true;
        }
    };

    /**
     * Attached to every popup row by SearchEngineAdapter. A row's id is its position, so tapping
     * row 1 stores engine 1, saves it for initDrawables to read on the next construction, and
     * shows that engine's icon at 56 scaled units on engineIcon.
     */
    View.OnClickListener engineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bitmap bitmap = null;
            try {
                // Set before the save and the icon load, so the engine choice takes effect for the
                // next search even if a later step throws.
                searchEngine = view.getId();
                PlusLockManager.getInstance(context).saveLongData(context, "pluslock_search_web_type", searchEngine);
                if (searchEngine == naverEngine) {
                    bitmap = BitmapLoader.loadBitmap(context, ResourcePaths.SearchNaverIcon, (int) (widthScale * 56.0),
                            (int) (56.0 * widthScale), false);
                } else if (searchEngine == daumEngine) {
                    bitmap = BitmapLoader.loadBitmap(context, ResourcePaths.SearchDaumIcon, (int) (widthScale * 56.0),
                            (int) (56.0 * widthScale), false);
                } else if (searchEngine == googleEngine) {
                    bitmap = BitmapLoader.loadBitmap(context, ResourcePaths.SearchGoogleIcon, (int) (widthScale * 56.0),
                            (int) (56.0 * widthScale), false);
                }
                // A failed icon load leaves the previous engine's icon on screen, although the new
                // engine is already selected.
                if (bitmap != null) {
                    engineIcon.setImageBitmap(bitmap);
                }
                // The popup closes on both the success path and the exception path, so a row tap
                // always ends the selection.
                dismissEnginePopup();
            } catch (Exception e) {
                dismissEnginePopup();
            }
        }
    };

    /**
     * Stores every sizing input before building anything, because both init methods read them.
     * panelTouched is static, so it is cleared here in case an earlier instance left it set.
     */
    public LockerLayout(Context context, int lockType, int layoutWidth, double widthScale, double heightScale,
            ArrayList contentsList, int layoutMode) {
        super(context);
        instance = this;
        this.context = context;
        this.lockType = lockType;
        this.layoutWidth = layoutWidth;
        this.widthScale = widthScale;
        this.heightScale = heightScale;
        this.contentsList = contentsList;
        this.layoutMode = layoutMode;
        panelTouched = false;
        initDrawables();
        initLayout();
    }

    /**
     * Places the 138-unit guide circle along the bottom edge. When centered is true, leftMargin is
     * ignored; otherwise leftMargin is the distance of the circle's left edge from the layout's
     * left edge, as computed in onTouchEvent. The bottom margin is 68 units minus bottomOffset,
     * the same as the initial placement in initLayout. Any exception is swallowed and the guide
     * stays where it was.
     */
    private void moveGuide(int leftMargin, boolean centered) {
        try {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (widthScale * 138.0),
                    (int) (138.0 * widthScale));
            params.bottomMargin = (int) (68.0 * heightScale) - bottomOffset;
            if (centered) {
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            } else {
                params.gravity = Gravity.BOTTOM;
                params.leftMargin = leftMargin;
            }
            guideLayout.setLayoutParams(params);
        } catch (Exception e) {
        }
    }

    /**
     * Loads the image at path with 0, 0 as size arguments, like the guide animation frames. When
     * darken is set, a MULTIPLY filter with opaque black turns every colored pixel black while
     * keeping its alpha, which leaves a dark silhouette of the icon. A null bitmap or an exception
     * leaves the view unchanged.
     */
    private void setIcon(ImageView view, String path, boolean darken) {
        try {
            Bitmap bitmap = BitmapLoader.loadBitmap(context, path, 0, 0, false);
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                if (darken) {
                    drawable.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.MULTIPLY);
                }
                view.setImageDrawable(drawable);
            }
        } catch (Exception e) {
        }
    }

    /**
     * True only when the item and its campaign both exist and the campaign's ad type is 1. A null
     * item or campaign gives false.
     */
    private boolean isDownloadContents(AdItem contents) {
        return contents != null && contents.getCampaign() != null && contents.getCampaign().getAdType() == 1;
    }

    /**
     * Checks whether the campaign's contents key is in the stored list named
     * pluslock_already_complete_video_list. lockType 16 uses the result to switch from video icons
     * and labels to the follow-up download or web ones.
     */
    boolean isVideoCompleted(AdItem contents) {
        String key = contents != null && contents.getCampaign() != null ? contents.getCampaign().getContentsKey() : "";
        return PlusLockManager.getInstance(context).isExistData(context, "pluslock_already_complete_video_list", key);
    }

    /**
     * Switches the two side icons of the center-guide layout between their default and active
     * images; an active icon also gets the round blueBackground. The left image set follows
     * lockType. For lockType 16 it follows getContents(1): video images until that video is
     * completed, then download or web images depending on its ad type. It is called only from
     * paths that run in the center-guide layout, where actionIcon and unlockIcon exist.
     */
    private void updateSideIcons(boolean leftActive, boolean rightActive) {
        try {
            String activePath;
            String defaultPath;
            if (lockType == 0 || lockType == 1) {
                activePath = "igaworks/pluslock/res/ic_web_l_ani_02.png";
                defaultPath = "igaworks/pluslock/res/ic_web_l_default.png";
            } else if (lockType == 2) {
                activePath = "igaworks/pluslock/res/ic_sign_l_ani_02.png";
                defaultPath = "igaworks/pluslock/res/ic_sign_l_default.png";
            } else if (lockType == 6 || lockType == 7 || lockType == 12) {
                activePath = "igaworks/pluslock/res/ic_down_l_ani_02.png";
                defaultPath = "igaworks/pluslock/res/ic_down_l_default.png";
            } else if (lockType == 16) {
                // Without a live activity, lockType 16 falls back to the video images, the same as
                // an unfinished video.
                if (PlusLockActivity.plusLockActivity != null) {
                    AdItem contents = PlusLockActivity.plusLockActivity.getContents(1);
                    if (!isVideoCompleted(contents)) {
                        activePath = "igaworks/pluslock/res/ic_mov_l_ani_02.png";
                        defaultPath = "igaworks/pluslock/res/ic_mov_l_default.png";
                    } else if (isDownloadContents(contents)) {
                        activePath = "igaworks/pluslock/res/ic_down_l_ani_02.png";
                        defaultPath = "igaworks/pluslock/res/ic_down_l_default.png";
                    } else {
                        activePath = "igaworks/pluslock/res/ic_web_l_ani_02.png";
                        defaultPath = "igaworks/pluslock/res/ic_web_l_default.png";
                    }
                } else {
                    activePath = "igaworks/pluslock/res/ic_mov_l_ani_02.png";
                    defaultPath = "igaworks/pluslock/res/ic_mov_l_default.png";
                }
            } else {
                activePath = "igaworks/pluslock/res/ic_web_l_ani_02.png";
                defaultPath = "igaworks/pluslock/res/ic_web_l_default.png";
            }
            // The left icon is requested at 98 units, scaled by width for its width and by height
            // for its height. Its view is square at 98 width-scaled units.
            actionIcon.setImageDrawable(new BitmapDrawable(BitmapLoader.loadBitmap(context,
                    leftActive ? activePath : defaultPath, (int) (widthScale * 98.0), (int) (98.0 * heightScale),
                    false)));
            if (leftActive) {
                actionIcon.setBackgroundDrawable(blueBackground);
            } else {
                actionIcon.setBackgroundColor(Color.TRANSPARENT);
            }
            // The return keeps the unlock icon on its active image; otherwise execution falls
            // through to the default image with a transparent background.
            if (rightActive) {
                setIcon(unlockIcon, "igaworks/pluslock/res/ic_unlock_r_ani_02.png", false);
                unlockIcon.setBackgroundDrawable(blueBackground);
                return;
            }
            setIcon(unlockIcon, "igaworks/pluslock/res/ic_unlock_r_default.png", false);
            unlockIcon.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
        }
    }

    // highlight: 1 darkens the left icon, 2 darkens the right icon, 2 and 3 leave the left icon untouched
    private void updateIcons(int highlight) {
        // Acts only in layoutMode 0 and 2, where rightIcon and leftIcon exist. For lockType 16 the
        // right icon is always the install image, and completeIcon becomes the install image or
        // the link image depending on whether getContents(1) is a download item. For other types
        // the right icon follows lockType. updateGuide passes 1 or 2 when a drag reaches a side
        // and 0 otherwise, and updateTimer never calls this method.
        try {
            if (layoutMode == 0 || layoutMode == 2) {
                boolean rightDarken = highlight == 2;
                if (lockType == 16) {
                    // The darken flag applies only to rightIcon. completeIcon is always drawn
                    // undarkened because it sits on the orange complete circle.
                    setIcon(rightIcon, ResourcePaths.ActionInstallLargeIcon, rightDarken);
                    String path = ResourcePaths.ActionInstallLargeIcon;
                    if (PlusLockActivity.plusLockActivity != null) {
                        AdItem contents = PlusLockActivity.plusLockActivity.getContents(1);
                        if (!isDownloadContents(contents)) {
                            path = ResourcePaths.ActionLinkLargeIcon;
                        }
                    }
                    setIcon(completeIcon, path, false);
                } else {
                    String path;
                    if (lockType == 0 || lockType == 1) {
                        path = ResourcePaths.ActionLinkLargeIcon;
                    } else if (lockType == 2) {
                        path = ResourcePaths.ActionMemberLargeIcon;
                    } else if (lockType == 6 || lockType == 7 || lockType == 12) {
                        path = ResourcePaths.ActionInstallLargeIcon;
                    } else {
                        path = ResourcePaths.ActionLinkLargeIcon;
                    }
                    setIcon(rightIcon, path, rightDarken);
                }
                // For highlight 2 the return skips the left icon, so the left icon keeps whatever
                // image the previous call set.
                if (highlight == 2 || highlight == 3) {
                    return;
                }
                // Restores or darkens the unlock icon. highlight 0 redraws it normally, which
                // undoes an earlier darkening from a left drag.
                setIcon(leftIcon, ResourcePaths.UnlockLargeIcon, highlight == 1);
            }
        } catch (Exception e) {
        }
    }

    private void initDrawables() {
        try {
            // Every step below shares one try block, so an exception at any step silently skips
            // the remaining steps, including the strings load and topOffset.
            glowBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x88ffffff, 0x44ffffff});
            // Radial oval fading from a brighter to a fainter translucent white.
            glowBackground.setShape(GradientDrawable.OVAL);
            glowBackground.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            whiteOval = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.WHITE, Color.WHITE});
            whiteOval.setShape(GradientDrawable.OVAL);
            whiteOval.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            badgeBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Color.WHITE, Color.WHITE});
            badgeBackground.setShape(GradientDrawable.OVAL);
            badgeBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            timerBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Color.WHITE, Color.WHITE});
            timerBackground.setShape(GradientDrawable.OVAL);
            timerBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            blinkBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x4dfd2700, 0x4dfd2700});
            blinkBackground.setShape(GradientDrawable.OVAL);
            blinkBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            completeBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0xfffd2700, 0xfffd2700});
            completeBackground.setShape(GradientDrawable.OVAL);
            completeBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            roundedBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Color.WHITE, Color.WHITE});
            roundedBackground.setShape(GradientDrawable.RECTANGLE);
            // The corner radius is scaled by widthScale like the other sizes; for example,
            // widthScale 1.5 gives 12 px.
            roundedBackground.setCornerRadius((int) (8.0 * widthScale));
            roundedBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            guideBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x80000000, 0x80000000});
            guideBackground.setShape(GradientDrawable.OVAL);
            guideBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            blueBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0xff3bf0bf, 0xff3bf0bf});
            blueBackground.setShape(GradientDrawable.OVAL);
            blueBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            // The two rings share one color and differ only in stroke width, 21 against 6.
            // updateTimer swaps them on the same progress bar.
            thickProgress = new ProgressDrawable();
            thickProgress.setColors(new int[]{0xff3bf0bf, 0xff3bf0bf});
            thickProgress.setStrokeWidth(21.0F);
            thinProgress = new ProgressDrawable();
            thinProgress.setColors(new int[]{0xff3bf0bf, 0xff3bf0bf});
            thinProgress.setStrokeWidth(6.0F);
            // The saved value is stored as a long and cast back to an int index; 0L is passed as
            // the fallback value, which selects engine 0.
            searchEngine = (int) PlusLockManager.getInstance(context).loadLongData(context, "pluslock_search_web_type", 0L);
            strings = DialogListener.getInstance(context);
            strings.loadStrings();
            double offset;
            // For example, heightScale 0.8 gives topOffset 924 in the center-guide layout (1155 ×
            // 0.8) and 920 in the bar layout (1150 × 0.8).
            if (layoutMode != 0 && layoutMode != 2) {
                offset = 1155.0;
            } else {
                offset = 1150.0;
            }
            topOffset = (int) (offset * heightScale);
            // Runs last, so it is skipped whenever any earlier step throws.
            initGuideAnimations();
        } catch (Exception e) {
        }
    }

    /**
     * Each arrow loop has five frames of 150 ms, so one cycle lasts 750 ms; the cycle repeats
     * because oneShot is false. Frame images load with the 0, 0 size arguments. The first frame of
     * each loop is the default image, which the still-image swaps in onTouchEvent also use.
     */
    private void initGuideAnimations() {
        BitmapDrawable leftDefault = new BitmapDrawable(BitmapLoader.loadBitmap(context,
                "igaworks/pluslock/res/img_left_guide_default.png", 0, 0, false));
        BitmapDrawable leftFrame1 = new BitmapDrawable(BitmapLoader.loadBitmap(context,
                "igaworks/pluslock/res/img_left_guide_01.png", 0, 0, false));
        BitmapDrawable leftFrame2 = new BitmapDrawable(BitmapLoader.loadBitmap(context,
                "igaworks/pluslock/res/img_left_guide_02.png", 0, 0, false));
        BitmapDrawable leftFrame3 = new BitmapDrawable(BitmapLoader.loadBitmap(context,
                "igaworks/pluslock/res/img_left_guide_03.png", 0, 0, false));
        BitmapDrawable leftFrame4 = new BitmapDrawable(BitmapLoader.loadBitmap(context,
                "igaworks/pluslock/res/img_left_guide_04.png", 0, 0, false));
        // Built here but started only by the guide handlers in onTouchEvent; until then the view
        // shows the first frame.
        leftGuideAnim = new AnimationDrawable();
        leftGuideAnim.addFrame(leftDefault, 150);
        leftGuideAnim.addFrame(leftFrame1, 150);
        leftGuideAnim.addFrame(leftFrame2, 150);
        leftGuideAnim.addFrame(leftFrame3, 150);
        leftGuideAnim.addFrame(leftFrame4, 150);
        leftGuideAnim.setOneShot(false);
        BitmapDrawable rightDefault = new BitmapDrawable(BitmapLoader.loadBitmap(context,
                "igaworks/pluslock/res/img_right_guide_default.png", 0, 0, false));
        BitmapDrawable rightFrame1 = new BitmapDrawable(BitmapLoader.loadBitmap(context,
                "igaworks/pluslock/res/img_right_guide_01.png", 0, 0, false));
        BitmapDrawable rightFrame2 = new BitmapDrawable(BitmapLoader.loadBitmap(context,
                "igaworks/pluslock/res/img_right_guide_02.png", 0, 0, false));
        BitmapDrawable rightFrame3 = new BitmapDrawable(BitmapLoader.loadBitmap(context,
                "igaworks/pluslock/res/img_right_guide_03.png", 0, 0, false));
        BitmapDrawable rightFrame4 = new BitmapDrawable(BitmapLoader.loadBitmap(context,
                "igaworks/pluslock/res/img_right_guide_04.png", 0, 0, false));
        rightGuideAnim = new AnimationDrawable();
        rightGuideAnim.addFrame(rightDefault, 150);
        rightGuideAnim.addFrame(rightFrame1, 150);
        rightGuideAnim.addFrame(rightFrame2, 150);
        rightGuideAnim.addFrame(rightFrame3, 150);
        rightGuideAnim.addFrame(rightFrame4, 150);
        rightGuideAnim.setOneShot(false);
    }

    /**
     * Builds the view tree for the current layoutMode. Views added later draw above earlier ones,
     * and the panel is added last so it covers the bar and receives touches first. Afterwards the
     * method wires the panel's search controls, applies the lockType icons and schedules a width
     * measurement once layout has run.
     */
    private void initLayout() {
        bottomOffset = 0;
        int barHeight;
        // Example with heightScale 0.9: in the center-guide layout bottomOffset is 9 and barHeight
        // is 246 − 9 = 237; in the bar layout barHeight is (int)(214 × 0.9) = 192.
        if (layoutMode != 0 && layoutMode != 2) {
            if (heightScale < 1.0) {
                bottomOffset = (int) (10.0 * heightScale);
            }
            barHeight = (int) (274.0 * heightScale) - bottomOffset;
        } else {
            barHeight = (int) (214.0 * heightScale);
        }
        LinearLayout rootLayout = new LinearLayout(context);
        // rootLayout fills the frame and pushes the bar to the bottom through its gravity.
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rootLayout.setGravity(Gravity.BOTTOM);
        LinearLayout barLayout = new LinearLayout(context);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
        // The short screen side in pixels is divided by densityDpi using integer division before
        // the comparison. For example, 1080 px at 420 dpi gives 2, so no room is reserved; 1440 px
        // at 480 dpi gives 3, so the navigation bar height is used. Any exception leaves
        // navBarHeight at 0.
        try {
            // small screens get no extra room for the navigation bar
            if (Math.min(getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels) / getResources().getDisplayMetrics().densityDpi
                    <= 2.0F) {
                navBarHeight = 0;
            } else {
                navBarHeight = DisplayUtil.getNavigationBarHeight(context);
            }
        } catch (Exception e) {
        }
        barLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The gradient background is stretched to 720 scaled units by the bar height; when it
        // fails to load, the bar has no background.
        Bitmap barBitmap = BitmapLoader.loadBitmap(context, ResourcePaths.GradationImage,
                (int) (720.0 * widthScale), barHeight, false);
        if (barBitmap != null) {
            barLayout.setBackgroundDrawable(new BitmapDrawable(barBitmap));
        }
        rootLayout.addView(barLayout);
        // Center-guide layout: the action icon, left arrow, title, right arrow and unlock icon
        // form one centered row; a label row and the guide circle are layered on top of it.
        if (layoutMode != 0 && layoutMode != 2) {
            barLayout.setGravity(Gravity.CENTER);
            barLayout.setLayoutParams(barParams);
            actionIcon = new ImageView(context);
            // The 98-unit side icons with 74-unit outer margins match the sizes updateSideIcons
            // requests for their images.
            LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams((int) (widthScale * 98.0),
                    (int) (widthScale * 98.0));
            actionParams.leftMargin = (int) (74.0 * widthScale);
            actionIcon.setLayoutParams(actionParams);
            barLayout.addView(actionIcon);
            leftGuideIcon = new ImageView(context);
            LinearLayout.LayoutParams leftGuideParams = new LinearLayout.LayoutParams((int) (78.0 * widthScale),
                    (int) (43.0 * heightScale));
            leftGuideParams.leftMargin = (int) (25.0 * widthScale);
            leftGuideParams.rightMargin = (int) (23.0 * widthScale);
            leftGuideIcon.setLayoutParams(leftGuideParams);
            // Shows the first animation frame until onTouchEvent starts the loop.
            leftGuideIcon.setBackgroundDrawable(leftGuideAnim);
            barLayout.addView(leftGuideIcon);
            titleText = new TextView(context);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams((int) (124.0 * widthScale),
                    (int) (124.0 * widthScale));
            titleText.setLayoutParams(titleParams);
            // Id 4 is given to titleText in both layouts.
            titleText.setId(4);
            barLayout.addView(titleText);
            rightGuideIcon = new ImageView(context);
            LinearLayout.LayoutParams rightGuideParams = new LinearLayout.LayoutParams((int) (78.0 * widthScale),
                    (int) (43.0 * heightScale));
            rightGuideParams.leftMargin = (int) (23.0 * widthScale);
            rightGuideParams.rightMargin = (int) (25.0 * widthScale);
            rightGuideIcon.setLayoutParams(rightGuideParams);
            barLayout.addView(rightGuideIcon);
            rightGuideIcon.setBackgroundDrawable(rightGuideAnim);
            unlockIcon = new ImageView(context);
            LinearLayout.LayoutParams unlockParams = new LinearLayout.LayoutParams((int) (widthScale * 98.0),
                    (int) (widthScale * 98.0));
            unlockParams.rightMargin = (int) (74.0 * widthScale);
            unlockIcon.setLayoutParams(unlockParams);
            // The unlock icon gets its default image here directly; the updateSideIcons call at
            // the end of this method sets it again.
            Bitmap unlockBitmap = BitmapLoader.loadBitmap(context, "igaworks/pluslock/res/ic_unlock_r_default.png",
                    (int) (widthScale * 98.0), (int) (heightScale * 98.0), false);
            if (unlockBitmap != null) {
                unlockIcon.setImageBitmap(unlockBitmap);
            }
            barLayout.addView(unlockIcon);
            // rootLayout is added first in this layout, so the label row and the guide draw above
            // the bar.
            addView(rootLayout);
            LinearLayout labelLayout = new LinearLayout(context);
            FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) (heightScale * 90.0));
            labelParams.gravity = Gravity.BOTTOM;
            labelLayout.setLayoutParams(labelParams);
            labelLayout.setOrientation(LinearLayout.HORIZONTAL);
            leftText = new TextView(context);
            LinearLayout.LayoutParams leftTextParams = new LinearLayout.LayoutParams((int) (246.0 * widthScale),
                    (int) (heightScale * 90.0));
            leftTextParams.gravity = Gravity.CENTER;
            leftText.setGravity(Gravity.CENTER);
            leftText.setLayoutParams(leftTextParams);
            leftText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            leftText.setTextColor(Color.parseColor("#ffffff"));
            leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.0 * heightScale));
            TextView spacer = new TextView(context);
            // A weighted zero-width spacer pushes leftText to the left edge and pointsText to the
            // right edge, under the two side icons.
            spacer.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (heightScale * 90.0), 1.0F));
            pointsText = new TextView(context);
            LinearLayout.LayoutParams pointsParams = new LinearLayout.LayoutParams((int) (246.0 * widthScale),
                    (int) (90.0 * heightScale));
            pointsParams.gravity = Gravity.CENTER;
            pointsText.setGravity(Gravity.CENTER);
            pointsText.setLayoutParams(pointsParams);
            pointsText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            pointsText.setTextColor(Color.parseColor("#ffffff"));
            pointsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.0 * heightScale));
            labelLayout.addView(leftText);
            labelLayout.addView(spacer);
            labelLayout.addView(pointsText);
            addView(labelLayout);
            // The 138-unit guide circle starts centered 68 units above the bottom, less
            // bottomOffset. moveGuide uses the same size and margin, so its moves stay aligned
            // with this start.
            guideLayout = new FrameLayout(context);
            FrameLayout.LayoutParams guideParams = new FrameLayout.LayoutParams((int) (widthScale * 138.0),
                    (int) (widthScale * 138.0));
            guideParams.bottomMargin = (int) (68.0 * heightScale) - bottomOffset;
            guideParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            guideLayout.setLayoutParams(guideParams);
            guideLayout.setBackgroundDrawable(guideBackground);
            // The guide frame has no click listener, so it does not consume the DOWN. That DOWN
            // passes up to this layout's onTouchEvent, which sees guideTouched and takes over the
            // horizontal drag.
            guideLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        panelTouched = false;
                        guideTouched = true;
                        return false;
                    }
                    if (action == MotionEvent.ACTION_UP) {
                        panelTouched = false;
                        guideTouched = false;
                    }
                    return false;
                }
            });
            // The 108-unit ring is inset 15 units at the top and left inside the 138-unit guide,
            // which centers it, since 15 + 108 + 15 = 138.
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams((int) (108.0 * widthScale),
                    (int) (108.0 * widthScale));
            progressParams.gravity = Gravity.TOP;
            progressParams.topMargin = (int) (widthScale * 15.0);
            progressParams.leftMargin = (int) (widthScale * 15.0);
            progressBar.setLayoutParams(progressParams);
            progressBar.setProgressDrawable(thinProgress);
            progressBar.setMax(100);
            // Same size as the guide, so the centered countdown digits sit over the middle of the
            // ring.
            timerText = new TextView(context);
            FrameLayout.LayoutParams timerParams = new FrameLayout.LayoutParams((int) (widthScale * 138.0),
                    (int) (138.0 * widthScale));
            timerText.setGravity(Gravity.CENTER);
            timerText.setLayoutParams(timerParams);
            timerText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            timerText.setTextColor(Color.parseColor("#ffffff"));
            timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (48.0 * heightScale));
            guideLayout.addView(progressBar);
            guideLayout.addView(timerText);
            addView(guideLayout);
        } else {
            // Bar layout: the unlock icon, left label, center guide text, right label and action
            // icon share one row, each lifted by navBarHeight. Badges, title, timer, blink and
            // complete views are layered over that row.
            barLayout.setGravity(Gravity.CENTER_VERTICAL);
            barLayout.setLayoutParams(barParams);
            leftIcon = new ImageView(context);
            LinearLayout.LayoutParams leftIconParams = new LinearLayout.LayoutParams((int) (widthScale * 90.0),
                    (int) (widthScale * 90.0));
            leftIconParams.leftMargin = (int) (widthScale * 64.0);
            // Every view in this layout adds navBarHeight to its bottom margin so the row clears
            // the navigation bar.
            leftIconParams.bottomMargin = navBarHeight;
            leftIcon.setLayoutParams(leftIconParams);
            Bitmap leftIconBitmap = BitmapLoader.loadBitmap(context, ResourcePaths.UnlockLargeIcon,
                    (int) (widthScale * 90.0), (int) (widthScale * 90.0), false);
            if (leftIconBitmap != null) {
                leftIcon.setImageBitmap(leftIconBitmap);
            }
            // Reports every touch event on the icon, not only DOWN, to LockerMainView with true
            // for the left icon. Returning false leaves the event unconsumed by the listener.
            leftIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (LockerMainView.instance != null) {
                        LockerMainView.instance.onIconTouched(true);
                    }
                    return false;
                }
            });
            barLayout.addView(leftIcon);
            leftLabelImage = new ImageView(context);
            LinearLayout.LayoutParams leftLabelParams = new LinearLayout.LayoutParams((int) (widthScale * 106.0),
                    (int) (heightScale * 26.0));
            leftLabelParams.rightMargin = (int) (9.0 * widthScale);
            leftLabelParams.bottomMargin = navBarHeight;
            leftLabelImage.setLayoutParams(leftLabelParams);
            Bitmap leftLabelBitmap = BitmapLoader.loadBitmap(context, ResourcePaths.SlideLeftIcon,
                    (int) (widthScale * 106.0), (int) (heightScale * 26.0), false);
            if (leftLabelBitmap != null) {
                leftLabelImage.setImageBitmap(leftLabelBitmap);
            }
            barLayout.addView(leftLabelImage);
            centerText = new TextView(context);
            LinearLayout.LayoutParams centerParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F);
            centerParams.bottomMargin = navBarHeight;
            centerText.setLayoutParams(centerParams);
            centerText.setGravity(Gravity.CENTER);
            centerText.setTextColor(Color.parseColor("#ffffff"));
            // Uses the light sans-serif family when Typeface.create returns one and plain
            // sans-serif otherwise.
            Typeface lightTypeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
            Typeface typeface = lightTypeface == null ? Typeface.SANS_SERIF : lightTypeface;
            centerText.setTypeface(typeface);
            centerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (heightScale * 26.0));
            barLayout.addView(centerText);
            rightLabelImage = new ImageView(context);
            LinearLayout.LayoutParams rightLabelParams = new LinearLayout.LayoutParams((int) (widthScale * 106.0),
                    (int) (heightScale * 26.0));
            rightLabelParams.bottomMargin = navBarHeight;
            rightLabelParams.leftMargin = (int) (9.0 * widthScale);
            rightLabelImage.setLayoutParams(rightLabelParams);
            Bitmap rightLabelBitmap = BitmapLoader.loadBitmap(context, ResourcePaths.SlideRightIcon,
                    (int) (106.0 * widthScale), (int) (heightScale * 26.0), false);
            if (rightLabelBitmap != null) {
                rightLabelImage.setImageBitmap(rightLabelBitmap);
            }
            // The right label starts hidden; updateGuide shows it when the right side is active.
            rightLabelImage.setVisibility(View.INVISIBLE);
            barLayout.addView(rightLabelImage);
            rightIcon = new ImageView(context);
            LinearLayout.LayoutParams rightIconParams = new LinearLayout.LayoutParams((int) (widthScale * 90.0),
                    (int) (widthScale * 90.0));
            rightIconParams.bottomMargin = navBarHeight;
            rightIconParams.rightMargin = (int) (64.0 * widthScale);
            rightIcon.setLayoutParams(rightIconParams);
            Bitmap rightIconBitmap = BitmapLoader.loadBitmap(context, ResourcePaths.ActionInstallLargeIcon,
                    (int) (widthScale * 90.0), (int) (widthScale * 90.0), false);
            if (rightIconBitmap != null) {
                rightIcon.setImageBitmap(rightIconBitmap);
            }
            // Same as the left icon listener, but it passes false to mark the right icon.
            rightIcon.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (LockerMainView.instance != null) {
                        LockerMainView.instance.onIconTouched(false);
                    }
                    return false;
                }
            });
            barLayout.addView(rightIcon);
            // Badges start invisible at the icon positions. During a drag, updateGuide resizes and
            // shows one of them behind its icon.
            leftBadge = new LinearLayout(context);
            FrameLayout.LayoutParams leftBadgeParams = new FrameLayout.LayoutParams((int) (widthScale * 90.0),
                    (int) (widthScale * 90.0));
            leftBadgeParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            leftBadgeParams.leftMargin = (int) (64.0 * widthScale);
            leftBadgeParams.bottomMargin = (int) (60.0 * heightScale) + navBarHeight;
            leftBadge.setLayoutParams(leftBadgeParams);
            leftBadge.setVisibility(View.INVISIBLE);
            addView(leftBadge);
            rightBadge = new LinearLayout(context);
            FrameLayout.LayoutParams rightBadgeParams = new FrameLayout.LayoutParams((int) (widthScale * 90.0),
                    (int) (widthScale * 90.0));
            rightBadgeParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            rightBadgeParams.rightMargin = (int) (64.0 * widthScale);
            rightBadgeParams.bottomMargin = (int) (60.0 * heightScale) + navBarHeight;
            rightBadge.setLayoutParams(rightBadgeParams);
            rightBadge.setVisibility(View.INVISIBLE);
            addView(rightBadge);
            LinearLayout titleLayout = new LinearLayout(context);
            titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            titleLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            titleLayout.setOrientation(LinearLayout.HORIZONTAL);
            titleText = new TextView(context);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            // The title is lifted by half the navigation bar height, unlike the other views, which
            // add all of it.
            titleParams.bottomMargin = (int) (70.0 * heightScale) + navBarHeight / 2;
            titleParams.rightMargin = (int) (38.0 * widthScale);
            titleText.setLayoutParams(titleParams);
            titleText.setMinHeight((int) (heightScale * 90.0));
            titleText.setMinWidth((int) (134.0 * widthScale));
            titleText.setMaxWidth((int) (250.0 * widthScale));
            // The bottom padding keeps the title text above the lower edge of its 90-unit minimum
            // height.
            titleText.setPadding((int) (15.0 * widthScale), 0, (int) (15.0 * widthScale), (int) (24.0 * heightScale));
            titleText.setGravity(Gravity.CENTER);
            titleText.setId(4);
            titleLayout.addView(titleText);
            addView(titleLayout);
            // rootLayout is added after titleLayout in this layout, so the bar draws over the
            // title, and the timer, blink and complete views added next draw over both.
            addView(rootLayout);
            // A 144-unit white circle holding a 132-unit progress ring. timerText is a separate
            // sibling with the same size and margins, so the countdown sits centered over the
            // ring.
            timerLayout = new LinearLayout(context);
            FrameLayout.LayoutParams timerLayoutParams = new FrameLayout.LayoutParams((int) (widthScale * 144.0),
                    (int) (widthScale * 144.0));
            timerLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            timerLayoutParams.rightMargin = (int) (54.0 * widthScale);
            timerLayoutParams.bottomMargin = (int) (36.0 * heightScale) + navBarHeight;
            timerLayout.setLayoutParams(timerLayoutParams);
            timerLayout.setOrientation(LinearLayout.VERTICAL);
            timerLayout.setGravity(Gravity.CENTER);
            timerLayout.setBackgroundDrawable(timerBackground);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams((int) (132.0 * widthScale),
                    (int) (132.0 * widthScale));
            progressBar.setLayoutParams(progressParams);
            ProgressDrawable ringDrawable = new ProgressDrawable();
            // The bar layout uses its own two-color ring with stroke 10, not the thick or thin
            // drawables; updateTimer leaves it in place and only changes its max and progress.
            ringDrawable.setColors(new int[]{0xffd26cc2, 0xfffd2d00});
            ringDrawable.setStrokeWidth(10.0F);
            progressBar.setProgressDrawable(ringDrawable);
            progressBar.setMax(100);
            timerLayout.addView(progressBar);
            addView(timerLayout);
            timerText = new TextView(context);
            FrameLayout.LayoutParams timerTextParams = new FrameLayout.LayoutParams((int) (widthScale * 144.0),
                    (int) (widthScale * 144.0));
            timerTextParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            timerTextParams.rightMargin = (int) (54.0 * widthScale);
            timerTextParams.bottomMargin = (int) (36.0 * heightScale) + navBarHeight;
            timerText.setLayoutParams(timerTextParams);
            timerText.setGravity(Gravity.CENTER);
            timerText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            // Black text because it sits on the white timer circle.
            timerText.setTextColor(Color.parseColor("#000000"));
            addView(timerText);
            // A 190-unit translucent circle behind the 144-unit complete circle. Its right and
            // bottom margins are 24 units smaller than the complete circle's, so it surrounds it
            // as a halo that updateTimer state 3 pulses.
            blinkLayout = new LinearLayout(context);
            FrameLayout.LayoutParams blinkParams = new FrameLayout.LayoutParams((int) (190.0 * widthScale),
                    (int) (190.0 * widthScale));
            blinkParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            blinkParams.rightMargin = (int) (30.0 * widthScale);
            blinkParams.bottomMargin = (int) (12.0 * heightScale) + navBarHeight;
            blinkLayout.setLayoutParams(blinkParams);
            blinkLayout.setOrientation(LinearLayout.VERTICAL);
            blinkLayout.setGravity(Gravity.CENTER);
            blinkLayout.setBackgroundDrawable(blinkBackground);
            completeLayout = new LinearLayout(context);
            FrameLayout.LayoutParams completeParams = new FrameLayout.LayoutParams((int) (widthScale * 144.0),
                    (int) (144.0 * widthScale));
            completeParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            completeParams.rightMargin = (int) (54.0 * widthScale);
            completeParams.bottomMargin = (int) (36.0 * heightScale) + navBarHeight;
            completeLayout.setLayoutParams(completeParams);
            completeLayout.setOrientation(LinearLayout.VERTICAL);
            completeLayout.setGravity(Gravity.CENTER);
            completeLayout.setBackgroundDrawable(completeBackground);
            // Holds the follow-up action icon that updateIcons picks for lockType 16.
            completeIcon = new ImageView(context);
            LinearLayout.LayoutParams completeIconParams = new LinearLayout.LayoutParams((int) (widthScale * 90.0),
                    (int) (90.0 * widthScale));
            completeIcon.setLayoutParams(completeIconParams);
            completeLayout.addView(completeIcon);
            addView(blinkLayout);
            addView(completeLayout);
            // Both start GONE; updateTimer state 3 makes them visible.
            blinkLayout.setVisibility(View.GONE);
            completeLayout.setVisibility(View.GONE);
        }
        // The panel fills the frame but starts pushed down by topOffset, which is its closed
        // position. onTouchEvent and closePanel move it only by rewriting its topMargin.
        panel = new LockscreenHomeView(context, contentsList, layoutMode);
        FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        panelParams.gravity = Gravity.TOP;
        panelParams.topMargin = topOffset;
        panel.setLayoutParams(panelParams);
        addView(panel);
        // These numeric ids must match the ids set on the panel's children inside
        // LockscreenHomeView.
        arrowIcon = panel.findViewById(5);
        engineAnchor = panel.findViewById(6);
        engineIcon = panel.findViewById(7);
        searchInput = panel.findViewById(8);
        searchButton = panel.findViewById(9);
        overlayLayout = panel.findViewById(20);
        overlayLayout2 = panel.findViewById(21);
        // A tap on the engine icon opens the engine popup, or closes it when it already exists.
        engineIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    toggleEnginePopup();
                } catch (Exception e) {
                }
            }
        });
        // Marks a panel gesture and leaves any edit mode on every event. Returning false leaves
        // the event to the panel's own handling and, when the panel does not consume it, to this
        // layout's onTouchEvent.
        panel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    panelTouched = true;
                    guideTouched = false;
                } else if (action == MotionEvent.ACTION_UP) {
                    panelTouched = false;
                    guideTouched = false;
                }
                if (panel != null) {
                    panel.cancelEditMode();
                }
                return false;
            }
        });
        // Applies the lockType icons now that every view exists; the guide and label texts are
        // left for updateGuide and setPointTexts.
        setLockType(lockType);
        // Same rule as the keyboard action: only a non-empty query runs search, and an empty one
        // shows a toast.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchInput != null && searchInput.getText().length() > 0) {
                    search();
                    return;
                }
                Toast.makeText(context, strings.searchEmptyMessage, Toast.LENGTH_LONG).show();
            }
        });
        searchInput.setOnEditorActionListener(editorActionListener);
        if (layoutMode != 0 && layoutMode != 2) {
            if (layoutMode == 1 || layoutMode == 3) {
                updateSideIcons(false, false);
            }
        } else {
            updateIcons(0);
        }
        // Runs after the first layout pass, when getWidth returns the real width. A width of 0
        // keeps the constructor's layoutWidth.
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    int width = LockerLayout.this.getWidth();
                    DebugLog.log(context, logTag, "lockerUILayoutWidth : " + width, 2);
                    if (width > 0) {
                        layoutWidth = width;
                    }
                } catch (Exception e) {
                }
            }
        });
        // Lets the panel take focus when touched.
        panel.setFocusable(true);
        panel.setFocusableInTouchMode(true);
    }

    /**
     * Reads the query and picks the prefix by searchEngine, then reports the keyword to the
     * activity. When the keyguard is up, the URL is saved for later; otherwise a browser is
     * started at once. Each path ends by finishing the activity, with the last fallback finishing
     * it even when no handler starts.
     */
    private void search() {
        String baseUrl = "";
        // context must be an Activity. The cast runs before the try, so any other context throws
        // to the caller.
        Activity activity = (Activity) context;
        String keyword = "";
        try {
            keyword = searchInput.getText().toString();
            // An index outside 0..2 leaves the prefix empty, so the URL is only the encoded
            // keyword.
            if (searchEngine == naverEngine) {
                baseUrl = naverUrl;
            } else if (searchEngine == daumEngine) {
                baseUrl = daumUrl;
            } else if (searchEngine == googleEngine) {
                baseUrl = googleUrl;
            }
            // The keyword is reported before the search opens, and on every path that gets this
            // far.
            if (PlusLockActivity.plusLockActivity != null) {
                PlusLockActivity.plusLockActivity.requestKeywordCollect(keyword);
            }
            // isKeyguardLocked decides between opening the page now and storing the URL under
            // pluslock_search_url.
            if (isKeyguardLocked()) {
                // the search is opened later, once the device is unlocked
                PlusLockManager.getInstance(context)
                        .saveStringData(context, "pluslock_search_url", baseUrl + Uri.encode(keyword));
            } else {
                // getLaunchIntentForPackage returns null when the package is absent. The resulting
                // exception drops to the next attempt: first the Chrome package, then a plain VIEW
                // intent for any handler.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.browser");
                // The package's launch intent is turned into a VIEW intent for the search URL,
                // with NEW_TASK.
                launchIntent.setAction(Intent.ACTION_VIEW);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.setData(Uri.parse(baseUrl + Uri.encode(keyword)));
                context.startActivity(launchIntent);
            }
            // Finishing closes the lock screen after the URL is stored or the browser is started.
            activity.finish();
        } catch (Exception e) {
            try {
                e.printStackTrace();
                // Second attempt with the other browser package, started from the activity this
                // time.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.chrome");
                launchIntent.setAction(Intent.ACTION_VIEW);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.setData(Uri.parse(baseUrl + Uri.encode(keyword)));
                activity.startActivity(launchIntent);
                activity.finish();
            } catch (Exception e2) {
                e2.printStackTrace();
                try {
                    // Last attempt: a plain VIEW intent with NEW_TASK for any handler. When even
                    // that throws, the activity still finishes on the next line.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl + Uri.encode(keyword)));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e3) {
                }
                activity.finish();
            }
        }
    }

    /**
     * True while KeyguardManager reports restricted input mode.
     */
    private boolean isKeyguardLocked() {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
    }

    /**
     * If the popup field is set, dismisses it, clears the field and returns; otherwise it drops a
     * new popup below engineAnchor with the three engine rows. The popup's height is three rows of
     * 70 scaled units, matching the row height in SearchEngineAdapter. The dismiss listener clears
     * the field only after 500 ms. As a result, a tap on engineIcon that first dismisses the popup
     * as an outside touch finds the field still set, and closes the popup instead of reopening it.
     */
    private void toggleEnginePopup() {
        try {
            if (enginePopup != null) {
                enginePopup.dismiss();
                enginePopup = null;
                return;
            }
            enginePopup = new PopupWindow(context);
            // Passing -1 to setAnimationStyle turns off the window's show and hide animation.
            enginePopup.setAnimationStyle(-1);
            int popupWidth = (int) (213.0 * widthScale);
            ListView listView = new ListView(context);
            // Row clicks go to engineClickListener, which saves the engine and closes this popup.
            listView.setAdapter(new SearchEngineAdapter(context, popupWidth, engineClickListener));
            listView.setDivider(new ColorDrawable(0xffe9e9e9));
            // A divider height of 0 hides the divider color set just above.
            listView.setDividerHeight(0);
            enginePopup.setWidth(popupWidth);
            enginePopup.setHeight((int) (70.0 * heightScale) * 3);
            enginePopup.setBackgroundDrawable(new BitmapDrawable());
            // Touches outside the popup dismiss it, which fires the listener below.
            enginePopup.setOutsideTouchable(true);
            enginePopup.setTouchable(true);
            enginePopup.setContentView(listView);
            enginePopup.showAsDropDown(engineAnchor, 0, 0);
            enginePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The popup is already closing when this runs; dismissing again leaves that
                    // unchanged.
                    if (enginePopup != null) {
                        enginePopup.dismiss();
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enginePopup = null;
                        }
                    }, 500L);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Only dismisses the popup. The field is cleared 500 ms later by the dismiss listener set in
     * toggleEnginePopup.
     */
    private void dismissEnginePopup() {
        if (enginePopup != null && enginePopup.isShowing()) {
            enginePopup.dismiss();
        }
    }

    /**
     * Asks the panel to leave edit mode.
     */
    public void refreshPanel() {
        if (panel != null) {
            panel.exitEditMode();
        }
    }

    /**
     * Stores the type and redraws the icons that depend on it. The labels set by setPointTexts and
     * updateGuide are not refreshed here and need their own calls.
     */
    public void setLockType(int lockType) {
        this.lockType = lockType;
        if (layoutMode != 0 && layoutMode != 2) {
            if (layoutMode == 1 || layoutMode == 3) {
                updateSideIcons(false, false);
            }
        } else {
            updateIcons(0);
        }
    }

    /**
     * Applies a timer state: 0 resets the timer, 1 shows progress, 2 does nothing, 3 marks
     * completion, 4 hides the timer and 5 shows a zeroed timer. total and elapsed are read only in
     * state 1. Every state other than 2 has separate branches for the bar layout and the center
     * guide, and any exception is swallowed.
     */
    public void updateTimer(int state, int total, int elapsed) {
        try {
            this.timerState = state;
            switch (state) {
                case 0:
                    // Guide layout: only the ring switches to thick. Bar layout: the timer is
                    // shown, the title is hidden, and the blink halo stops.
                    if (layoutMode != 0 && layoutMode != 2) {
                        progressBar.setProgressDrawable(thickProgress);
                        progressBar.setMax(100);
                    } else {
                        timerLayout.setVisibility(View.VISIBLE);
                        timerText.setVisibility(View.VISIBLE);
                        titleText.setVisibility(View.INVISIBLE);
                        blinkLayout.setVisibility(View.INVISIBLE);
                        completeLayout.setVisibility(View.INVISIBLE);
                        blinkLayout.clearAnimation();
                        progressBar.setMax(100);
                    }
                    // Both layouts start from an empty ring and clear timerFinished, so lockType
                    // 16 shows the video guide again.
                    progressBar.setProgress(0);
                    timerFinished = false;
                    return;
                case 1: {
                    // Integer division truncates. For example, total 5000 and elapsed 2300 give 2,
                    // shown as 2s' in the bar layout and as 2 on the guide.
                    int remainingSeconds = (total - elapsed) / 1000;
                    if (layoutMode != 0 && layoutMode != 2) {
                        // A total of 0 only switches to the thin ring and leaves the text and
                        // progress unchanged, so setMax is never called with 0.
                        if (total == 0) {
                            progressBar.setProgressDrawable(thinProgress);
                            return;
                        }
                        progressBar.setProgressDrawable(thickProgress);
                        timerText.setText(String.valueOf(remainingSeconds));
                        progressBar.setMax(total);
                    } else {
                        // When the remaining seconds reach 0, the visibility is left as it was, so
                        // the last visible view stays on screen until another state changes it.
                        if (remainingSeconds != 0) {
                            timerLayout.setVisibility(View.VISIBLE);
                            timerText.setVisibility(View.VISIBLE);
                            blinkLayout.setVisibility(View.INVISIBLE);
                            completeLayout.setVisibility(View.INVISIBLE);
                            blinkLayout.clearAnimation();
                            titleText.setVisibility(View.INVISIBLE);
                        }
                        if (total == 0) {
                            return;
                        }
                        // Bar-layout countdown text, for example 2s' for two whole seconds left.
                        timerText.setText(remainingSeconds + "s'");
                        progressBar.setMax(total);
                    }
                    // Progress is elapsed out of total; for example, 2300 of 5000 fills 46 percent
                    // of the ring.
                    progressBar.setProgress(elapsed);
                    return;
                }
                case 2:
                    return;
                case 3:
                    // Guide layout: a full thin ring with no text, default side icons, and the
                    // guide made visible again.
                    if (layoutMode != 0 && layoutMode != 2) {
                        progressBar.setProgressDrawable(thinProgress);
                        timerText.setText("");
                        progressBar.setMax(100);
                        progressBar.setProgress(100);
                        updateSideIcons(false, false);
                        guideLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Bar layout: the countdown is replaced by the complete circle and its
                        // pulsing halo.
                        timerLayout.setVisibility(View.INVISIBLE);
                        timerText.setVisibility(View.INVISIBLE);
                        blinkLayout.setVisibility(View.VISIBLE);
                        completeLayout.setVisibility(View.VISIBLE);
                        blinkLayout.clearAnimation();
                        // Any earlier pulse is cleared first, so repeated calls do not stack
                        // animations.
                        Animation blink = new AlphaAnimation(1.0F, 0.3F);
                        blink.setDuration(1000L);
                        blink.setInterpolator(new LinearInterpolator());
                        // The layout pulses between full and 0.3 alpha once a second until case 0,
                        // 1, 4 or 5 clears the animation.
                        blink.setRepeatCount(Animation.INFINITE);
                        blink.setRepeatMode(Animation.REVERSE);
                        blinkLayout.startAnimation(blink);
                        // Refreshes the bar's right-side idle text. Passing 0 resets pendingPoints
                        // because only -1 keeps the stored value, while the empty unit keeps
                        // pendingUnit.
                        updateGuide(false, false, false, 0.0F, 0L, "");
                    }
                    timerFinished = true;
                    return;
                case 4:
                    // States 4 and 5 give the guide layout the same full thin ring as state 3 but
                    // leave the icons and the guide's visibility unchanged.
                    if (layoutMode != 0 && layoutMode != 2) {
                        progressBar.setProgressDrawable(thinProgress);
                        timerText.setText("");
                        progressBar.setMax(100);
                        progressBar.setProgress(100);
                        return;
                    }
                    // Bar layout: hides every timer view and stops the pulse without changing
                    // timerFinished.
                    timerLayout.setVisibility(View.INVISIBLE);
                    timerText.setVisibility(View.INVISIBLE);
                    blinkLayout.setVisibility(View.INVISIBLE);
                    completeLayout.setVisibility(View.INVISIBLE);
                    blinkLayout.clearAnimation();
                    timerText.setText("");
                    return;
                case 5:
                    if (layoutMode != 0 && layoutMode != 2) {
                        progressBar.setProgressDrawable(thinProgress);
                        timerText.setText("");
                        progressBar.setMax(100);
                        progressBar.setProgress(100);
                        return;
                    }
                    // Bar layout: the same view set as state 0, plus a fixed 0s' label.
                    timerLayout.setVisibility(View.VISIBLE);
                    timerText.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.INVISIBLE);
                    blinkLayout.setVisibility(View.INVISIBLE);
                    completeLayout.setVisibility(View.INVISIBLE);
                    blinkLayout.clearAnimation();
                    progressBar.setMax(100);
                    progressBar.setProgress(0);
                    timerFinished = false;
                    timerText.setText("0s'");
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fills the two bottom labels of the center-guide layout: leftText shows the action's points
     * or a label, and pointsText shows the unlock points or the unlock label. fixedLabel
     * short-circuits to the download or web label picked from getContents(1) and leaves pointsText
     * untouched.
     */
    public void setPointTexts(long rightPoints, String rightUnit, long leftPoints, String leftUnit, boolean fixedLabel) {
        try {
            if (fixedLabel) {
                // This branch reads the activity without checking it first; an exception is
                // swallowed and leaves both labels as they were.
                AdItem contents = PlusLockActivity.plusLockActivity.getContents(1);
                if (isDownloadContents(contents)) {
                    leftText.setText(strings.downloadLabel);
                } else {
                    leftText.setText(strings.webLabel);
                }
                return;
            }
            if (leftPoints > 0L) {
                // Units longer than two characters move to a new line: 10 with abc gives +10 and
                // abc on the next line, while 10 with P gives +10P.
                if (leftUnit != null && leftUnit.length() > 2) {
                    leftUnit = "\n" + leftUnit;
                }
                boolean completedVideo = false;
                AdItem contents = null;
                // Only lockType 16 with a live activity can replace the points with the follow-up
                // label.
                if (lockType == 16 && PlusLockActivity.plusLockActivity != null) {
                    contents = PlusLockActivity.plusLockActivity.getContents(1);
                    completedVideo = isVideoCompleted(contents);
                }
                if (completedVideo) {
                    if (isDownloadContents(contents)) {
                        leftText.setText(strings.downloadLabel);
                    } else {
                        leftText.setText(strings.webLabel);
                    }
                } else {
                    leftText.setText("+" + leftPoints + leftUnit);
                }
            } else {
                // With no points, the left label names the action by lockType, the same mapping
                // the icons use.
                String label;
                if (lockType == 0 || lockType == 1) {
                    label = strings.webLabel;
                } else if (lockType == 2) {
                    label = strings.signLabel;
                } else if (lockType == 6 || lockType == 7 || lockType == 12) {
                    label = strings.downloadLabel;
                } else if (lockType == 16) {
                    if (PlusLockActivity.plusLockActivity != null) {
                        AdItem contents = PlusLockActivity.plusLockActivity.getContents(1);
                        if (isVideoCompleted(contents)) {
                            label = isDownloadContents(contents) ? strings.downloadLabel : strings.webLabel;
                        } else {
                            label = strings.videoLabel;
                        }
                    } else {
                        label = strings.videoLabel;
                    }
                } else {
                    label = strings.webLabel;
                }
                leftText.setText(label);
            }
            // Positive right points show a plus sign, the points and the unit with no space; zero
            // or less shows the unlock label.
            if (rightPoints > 0L) {
                pointsText.setText("+" + rightPoints + rightUnit);
                return;
            }
            pointsText.setText(strings.unlockLabel);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing when panelOpen is false. The animated path moves topMargin from 0 to topOffset
     * over 250 ms, starting from the fully open position. panelOpen is cleared on the first frame,
     * and the overlays are cleared and onPanelClosed is fired on every frame past 0.9. The
     * immediate path does the same in a single step.
     */
    public void closePanel(boolean animate) {
        try {
            if (!panelOpen) {
                return;
            }
            if (animate) {
                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT);
                        params.gravity = Gravity.TOP;
                        // For example, topOffset 1150 at interpolatedTime 0.5 gives a margin of
                        // 575.
                        params.topMargin = (int) (topOffset * interpolatedTime);
                        panel.setLayoutParams(params);
                        panelOpen = false;
                        if (interpolatedTime > 0.9) {
                            overlayLayout.setBackgroundColor(Color.parseColor("#00000000"));
                            overlayLayout2.setBackgroundColor(Color.parseColor("#00000000"));
                            if (LockerMainView.instance != null) {
                                LockerMainView.instance.onPanelClosed();
                            }
                        }
                    }

                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }
                };
                // Clearing first stops any running drag animation, whose frames would otherwise
                // keep rewriting the same layout params.
                panel.clearAnimation();
                animation.setDuration(250L);
                panel.startAnimation(animation);
                return;
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.TOP;
            // The immediate path puts the panel straight at its closed margin.
            params.topMargin = topOffset;
            panel.setLayoutParams(params);
            panelOpen = false;
            overlayLayout.setBackgroundColor(Color.parseColor("#00000000"));
            overlayLayout2.setBackgroundColor(Color.parseColor("#00000000"));
            if (LockerMainView.instance != null) {
                LockerMainView.instance.onPanelClosed();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Drives the bar layout's drag feedback: left chooses the side, dragging shows a badge that
     * grows with distance, and reached darkens that side's icon. It also sets the center guide
     * text. A points value of -1 and a null or empty unit keep the stored values. Outside
     * layoutMode 0 and 2 it only stores them.
     */
    public void updateGuide(boolean left, boolean dragging, boolean reached, float distance, long points, String unit) {
        try {
            if (points != -1L) {
                this.pendingPoints = points;
            }
            if (unit != null && unit.length() > 0) {
                this.pendingUnit = unit;
            }
            if (layoutMode == 0 || layoutMode == 2) {
                String text;
                if (left) {
                    if (dragging) {
                        // The badge diameter is |distance| capped at 90 units, kept centered on
                        // one point. With widthScale 1 and distance −130, size 90 gives leftMargin
                        // 109 − 45 = 64 and bottomMargin 105 + navBarHeight − 45, which is the
                        // badge's resting position from initLayout.
                        int size = (int) Math.abs(distance);
                        if (size > (int) (widthScale * 90.0)) {
                            size = (int) (90.0 * widthScale);
                        }
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
                        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                        params.leftMargin = (int) (109.0 * widthScale) - size / 2;
                        params.bottomMargin = (int) (105.0 * heightScale) + navBarHeight - size / 2;
                        leftBadge.setLayoutParams(params);
                        leftBadge.setVisibility(View.VISIBLE);
                        rightBadge.setVisibility(View.INVISIBLE);
                        // The white oval is set on every call, so the badge grows as a white
                        // circle behind the icon.
                        leftBadge.setBackgroundDrawable(badgeBackground);
                        if (reached) {
                            updateIcons(1);
                        } else {
                            updateIcons(0);
                        }
                    } else {
                        // Outside a drag, both badges hide and the icons return to normal.
                        leftBadge.setVisibility(View.INVISIBLE);
                        rightBadge.setVisibility(View.INVISIBLE);
                        updateIcons(0);
                    }
                    leftLabelImage.setVisibility(View.VISIBLE);
                    rightLabelImage.setVisibility(View.INVISIBLE);
                    // The text uses the stored values, so a later call with -1 still shows them;
                    // for example, 10 and P give +10 P, with the left guide on the next line.
                    if (this.pendingPoints > 0L) {
                        text = "+" + this.pendingPoints + " " + this.pendingUnit + "\n" + strings.leftGuide;
                    } else {
                        text = strings.leftGuide;
                    }
                } else {
                    if (dragging) {
                        int size = (int) Math.abs(distance);
                        if (size > (int) (widthScale * 90.0)) {
                            size = (int) (90.0 * widthScale);
                        }
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
                        // Mirror of the left case, measured from the right edge.
                        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                        params.rightMargin = (int) (109.0 * widthScale) - size / 2;
                        params.bottomMargin = (int) (105.0 * heightScale) + navBarHeight - size / 2;
                        rightBadge.setLayoutParams(params);
                        leftBadge.setVisibility(View.INVISIBLE);
                        rightBadge.setVisibility(View.VISIBLE);
                        rightBadge.setBackgroundDrawable(badgeBackground);
                        if (reached) {
                            updateIcons(2);
                        } else {
                            updateIcons(0);
                        }
                    } else {
                        leftBadge.setVisibility(View.INVISIBLE);
                        rightBadge.setVisibility(View.INVISIBLE);
                        updateIcons(0);
                    }
                    leftLabelImage.setVisibility(View.INVISIBLE);
                    rightLabelImage.setVisibility(View.VISIBLE);
                    // The right-side text follows lockType like the right icon; unknown types get
                    // the default guide.
                    if (lockType == 0 || lockType == 1) {
                        text = strings.rightWebGuide;
                    } else if (lockType == 2) {
                        text = strings.rightDefaultGuide;
                    } else if (lockType == 6 || lockType == 7 || lockType == 12) {
                        text = strings.rightDownloadGuide;
                    } else if (lockType == 16) {
                        // The video guide stays until the timer has finished or the last state was
                        // 3. After that, the text follows the ad type of getContents(1), or the
                        // web guide when the activity is absent.
                        if (!timerFinished && timerState != 3) {
                            text = strings.rightVideoGuide;
                        } else if (PlusLockActivity.plusLockActivity == null) {
                            text = strings.rightWebGuide;
                        } else {
                            AdItem contents = PlusLockActivity.plusLockActivity.getContents(1);
                            if (isDownloadContents(contents)) {
                                text = strings.rightDownloadGuide;
                            } else {
                                text = strings.rightWebGuide;
                            }
                        }
                    } else {
                        text = strings.rightDefaultGuide;
                    }
                }
                centerText.setText(text);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears the static panel flag and hands recycling to the panel.
     */
    public void clearPanel() {
        panelTouched = false;
        if (panel != null) {
            panel.recycle();
        }
    }

    /**
     * Returns the center guide to its idle look: default side icons, and the guide centered and
     * visible. It applies only in layoutMode 1 and 3.
     */
    public void resetUnlockGuide() {
        if (layoutMode == 1 || layoutMode == 3) {
            updateSideIcons(false, false);
            moveGuide(0, true);
            if (guideLayout != null) {
                guideLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The panel scroll is only reset while open, but setKeyboardVisible(false) is always called.
     */
    public void resetPanel() {
        try {
            if (panel != null && panelOpen) {
                panel.resetState();
            }
            panel.setKeyboardVisible(false);
        } catch (Exception e) {
        }
    }

    /**
     * Handles gestures that began on the panel or the guide, as marked by the static flags, and
     * either drags the panel vertically or slides the guide horizontally. It returns true for
     * every event it handles and also after an exception, so once a DOWN is accepted the rest of
     * that gesture arrives here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            int topMargin = 0;
            // With neither flag set, the touch began elsewhere and is passed back unhandled.
            if (!panelTouched && !guideTouched) {
                return false;
            }
            if (touchLocked) {
                return false;
            }
            // Raw screen Y, clamped to 0..topOffset, so the panel can go neither above the top nor
            // below its closed position.
            touchY = event.getRawY();
            if (touchY > topOffset) {
                touchY = topOffset;
            }
            if (touchY < 0.0F) {
                touchY = 0.0F;
            }
            if (panelTouched) {
                // dragging the search panel up and down
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Records where the drag starts; later MOVE and UP events measure from here.
                    dragStartY = touchY;
                    dragDelta = 0.0F;
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The dim overlay appears as soon as the panel moves.
                    overlayLayout.setBackgroundColor(Color.parseColor("#e6000000"));
                    // Example with topOffset 1150: a closed panel dragged from 1100 to 700 has
                    // dragDelta −400 and margin 750. A negative margin, as when an open panel is
                    // dragged up, leaves topMargin at 0, and a margin above topOffset is clamped
                    // to topOffset.
                    dragDelta = touchY - dragStartY;
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.TOP;
                    int margin;
                    if (panelOpen) {
                        margin = (int) dragDelta;
                    } else {
                        margin = topOffset + (int) dragDelta;
                    }
                    if (margin >= 0) {
                        if (margin <= topOffset) {
                            topMargin = margin;
                        } else {
                            topMargin = topOffset;
                        }
                    }
                    params.topMargin = topMargin;
                    panel.setLayoutParams(params);
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Animation animation;
                    Animation.AnimationListener listener;
                    // A drag of at least 200 height-scaled units moves the panel to the other
                    // position; a shorter drag snaps it back to where it started.
                    if (Math.abs(dragDelta) >= (int) (200.0 * heightScale)) {
                        if (panelOpen) {
                            // An open panel dragged down: for example, dragDelta 300 with
                            // topOffset 1150 gives a distance of 850, so topMargin runs from 300
                            // to 1150.
                            final int distance = topOffset - (int) dragDelta;
                            animation = new Animation() {
                                @Override
                                protected void applyTransformation(float interpolatedTime,
                                        Transformation transformation) {
                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                            LayoutParams.MATCH_PARENT);
                                    params.gravity = Gravity.TOP;
                                    params.topMargin = (int) dragDelta + (int) (distance * interpolatedTime);
                                    panel.setLayoutParams(params);
                                    panelOpen = false;
                                }

                                @Override
                                public boolean willChangeBounds() {
                                    return true;
                                }
                            };
                            panel.clearAnimation();
                            animation.setDuration(250L);
                            panel.startAnimation(animation);
                            // The listener is attached after startAnimation, at the shared
                            // setAnimationListener call further down.
                            listener = new Animation.AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (layoutMode == 0 || layoutMode == 2) {
                                        // A zero-length rotation with fillAfter holds the arrow at
                                        // 0°; the open path holds it at 180°.
                                        RotateAnimation rotation = new RotateAnimation(0.0F, 0.0F,
                                                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                                        rotation.setDuration(0L);
                                        rotation.setFillAfter(true);
                                        arrowIcon.startAnimation(rotation);
                                    }
                                    // Once the panel has settled at the bottom, the dim overlay
                                    // clears and LockerMainView is told the panel closed.
                                    overlayLayout.setBackgroundColor(Color.parseColor("#00000000"));
                                    if (LockerMainView.instance != null) {
                                        LockerMainView.instance.onPanelClosed();
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // Hides the keyboard once panelOpen reads false, and clears
                                    // the second overlay right away.
                                    if (!panelOpen) {
                                        panel.setKeyboardVisible(false);
                                    }
                                    overlayLayout2.setBackgroundColor(Color.parseColor("#00000000"));
                                }
                            };
                        } else {
                            // A closed panel dragged up: for example, dragDelta −400 gives a
                            // distance of 750, so topMargin runs from 750 to 0.
                            final int distance = topOffset + (int) dragDelta;
                            animation = new Animation() {
                                @Override
                                protected void applyTransformation(float interpolatedTime,
                                        Transformation transformation) {
                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                            LayoutParams.MATCH_PARENT);
                                    params.gravity = Gravity.TOP;
                                    params.topMargin = topOffset + (int) dragDelta
                                            - (int) (distance * interpolatedTime);
                                    panel.setLayoutParams(params);
                                    panelOpen = true;
                                }

                                @Override
                                public boolean willChangeBounds() {
                                    return true;
                                }
                            };
                            panel.clearAnimation();
                            animation.setDuration(250L);
                            panel.startAnimation(animation);
                            listener = new Animation.AnimationListener() {
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (layoutMode == 0 || layoutMode == 2) {
                                        RotateAnimation rotation = new RotateAnimation(0.0F, 180.0F,
                                                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                                        rotation.setDuration(0L);
                                        rotation.setFillAfter(true);
                                        arrowIcon.startAnimation(rotation);
                                    }
                                    // Only after the open animation ends does the dim overlay stay
                                    // on, the keyboard appear and LockerMainView hear that the
                                    // panel opened.
                                    overlayLayout.setBackgroundColor(Color.parseColor("#e6000000"));
                                    if (panelOpen) {
                                        panel.setKeyboardVisible(true);
                                    }
                                    if (LockerMainView.instance != null) {
                                        LockerMainView.instance.onPanelOpened();
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // The second overlay darkens at the start of the open
                                    // animation, before the panel arrives.
                                    overlayLayout2.setBackgroundColor(Color.parseColor("#e6000000"));
                                }
                            };
                        }
                        // One setter serves both long-drag branches, so each animation gets the
                        // listener matching its direction.
                        animation.setAnimationListener(listener);
                    } else if (panelOpen) {
                        // short drag: snap back open
                        overlayLayout.setBackgroundColor(Color.parseColor("#e6000000"));
                        // The short-drag branch for an open panel keeps both overlays dark and has
                        // no listener, since the panel stays open.
                        overlayLayout2.setBackgroundColor(Color.parseColor("#e6000000"));
                        // For example, dragDelta 100 runs topMargin from 100 back to 0.
                        final int distance = (int) dragDelta;
                        Animation snapBack = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                        LayoutParams.MATCH_PARENT);
                                params.gravity = Gravity.TOP;
                                params.topMargin = (int) dragDelta - (int) (distance * interpolatedTime);
                                panel.setLayoutParams(params);
                                panelOpen = true;
                            }

                            @Override
                            public boolean willChangeBounds() {
                                return true;
                            }
                        };
                        panel.clearAnimation();
                        snapBack.setDuration(250L);
                        panel.startAnimation(snapBack);
                    } else {
                        // short drag: snap back closed
                        final int distance = Math.abs((int) dragDelta);
                        // A short drag on a closed panel: for example, dragDelta −100 gives a
                        // distance of 100, so topMargin runs from 1050 back to 1150. The listener
                        // clears both overlays when it ends.
                        animation = new Animation() {
                            @Override
                            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                        LayoutParams.MATCH_PARENT);
                                params.gravity = Gravity.TOP;
                                params.topMargin = topOffset + (int) dragDelta + (int) (distance * interpolatedTime);
                                panel.setLayoutParams(params);
                                panelOpen = false;
                            }

                            @Override
                            public boolean willChangeBounds() {
                                return true;
                            }
                        };
                        panel.clearAnimation();
                        animation.setDuration(250L);
                        panel.startAnimation(animation);
                        listener = new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                overlayLayout.setBackgroundColor(Color.parseColor("#00000000"));
                                overlayLayout2.setBackgroundColor(Color.parseColor("#00000000"));
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                        };
                        animation.setAnimationListener(listener);
                    }
                    // Ends the panel gesture; the next one needs a new DOWN through the panel's
                    // listener.
                    panelTouched = false;
                    return true;
                }
            } else if (guideTouched) {
                // sliding the unlock guide left or right
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Every guide gesture starts in the center state with both arrow loops
                    // running.
                    updateSideIcons(false, false);
                    leftGuideIcon.setBackgroundDrawable(leftGuideAnim);
                    rightGuideIcon.setBackgroundDrawable(rightGuideAnim);
                    leftGuideAnim.start();
                    rightGuideAnim.start();
                    currentState = stateCenter;
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // guideX is the guide's left edge, the touch x minus 75 units, roughly half of
                    // the 138-unit circle. With widthScale 1 and layoutWidth 720, a touch x up to
                    // 275 is the left zone and pins the guide at 54. A touch x from 495 is the
                    // right zone and pins it at 720 − 192 = 528, whose right edge at 666 mirrors
                    // the 54-unit gap on the left.
                    int guideX = (int) event.getX() - (int) (75.0 * widthScale);
                    if (guideX <= (int) (200.0 * widthScale)) {
                        guideX = (int) (54.0 * widthScale);
                        guideLayout.setVisibility(View.GONE);
                        // The state check means the icons and still images are swapped only when
                        // the guide first enters the zone.
                        if (currentState != stateLeft) {
                            updateSideIcons(true, false);
                            currentState = stateLeft;
                            leftGuideAnim.stop();
                            rightGuideAnim.stop();
                            leftGuideIcon.setBackgroundDrawable(new BitmapDrawable(BitmapLoader.loadBitmap(context,
                                    "igaworks/pluslock/res/img_left_guide_04.png", (int) (widthScale * 78.0),
                                    (int) (heightScale * 43.0), false)));
                            rightGuideIcon.setBackgroundDrawable(new BitmapDrawable(BitmapLoader.loadBitmap(context,
                                    "igaworks/pluslock/res/img_right_guide_default.png", (int) (78.0 * widthScale),
                                    (int) (43.0 * heightScale), false)));
                        }
                    } else if (guideX < layoutWidth - (int) (300.0 * widthScale)) {
                        // Moving back to the middle shows the guide again and restarts the loops.
                        guideLayout.setVisibility(View.VISIBLE);
                        if (currentState != stateCenter) {
                            updateSideIcons(false, false);
                            currentState = stateCenter;
                            leftGuideIcon.setBackgroundDrawable(leftGuideAnim);
                            rightGuideIcon.setBackgroundDrawable(rightGuideAnim);
                            leftGuideAnim.start();
                            rightGuideAnim.start();
                        }
                    } else {
                        guideX = layoutWidth - (int) (192.0 * widthScale);
                        guideLayout.setVisibility(View.GONE);
                        if (currentState != stateRight) {
                            updateSideIcons(false, true);
                            currentState = stateRight;
                            leftGuideAnim.stop();
                            rightGuideAnim.stop();
                            leftGuideIcon.setBackgroundDrawable(new BitmapDrawable(BitmapLoader.loadBitmap(context,
                                    "igaworks/pluslock/res/img_left_guide_default.png", (int) (widthScale * 78.0),
                                    (int) (heightScale * 43.0), false)));
                            rightGuideIcon.setBackgroundDrawable(new BitmapDrawable(BitmapLoader.loadBitmap(context,
                                    "igaworks/pluslock/res/img_right_guide_04.png", (int) (78.0 * widthScale),
                                    (int) (43.0 * heightScale), false)));
                        }
                    }
                    // The guide follows the finger in the middle zone and stays pinned while in a
                    // side zone, though it is hidden there.
                    moveGuide(guideX, false);
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The outcome depends on the release position and on the zone reached during
                    // the drag. After reaching the left zone, a release anywhere selects the
                    // action. A release in the right zone, or in the middle after reaching the
                    // right zone, unlocks. A middle release that reached neither zone recenters
                    // the guide, and a release in the left zone selects the action.
                    int touchX = (int) event.getX();
                    leftGuideAnim.stop();
                    rightGuideAnim.stop();
                    // The arrows return to their default images, requested at 98 units rather than
                    // the 78 by 43 used while moving.
                    leftGuideIcon.setBackgroundDrawable(new BitmapDrawable(BitmapLoader.loadBitmap(context,
                            "igaworks/pluslock/res/img_left_guide_default.png", (int) (widthScale * 98.0),
                            (int) (heightScale * 98.0), false)));
                    rightGuideIcon.setBackgroundDrawable(new BitmapDrawable(BitmapLoader.loadBitmap(context,
                            "igaworks/pluslock/res/img_right_guide_default.png", (int) (widthScale * 98.0),
                            (int) (heightScale * 98.0), false)));
                    int guideX = touchX - (int) (75.0 * widthScale);
                    // Cleared before any callback runs, so the next touch needs a new DOWN on the
                    // guide.
                    guideTouched = false;
                    if (guideX > (int) (200.0 * widthScale) && currentState != stateLeft) {
                        if (guideX < layoutWidth - (int) (300.0 * widthScale) && currentState != stateRight) {
                            updateSideIcons(false, false);
                            guideLayout.setVisibility(View.VISIBLE);
                            moveGuide(0, true);
                            return true;
                        }
                        // When unlocking, the guide is not recentered; resetUnlockGuide or
                        // updateTimer state 3 shows it again.
                        if (LockerMainView.instance != null) {
                            LockerMainView.instance.onUnlockSelected();
                        }
                        updateSideIcons(false, true);
                        return true;
                    }
                    // Every release that reaches this point selects the action.
                    if (LockerMainView.instance != null) {
                        LockerMainView.instance.onActionSelected();
                    }
                    updateSideIcons(true, false);
                }
            }
        } catch (Exception e) {
        }
        // Other actions and any swallowed exception still report the event as handled.
        return true;
    }

    /**
     * Three fixed rows, one per engine, in the index order that searchEngine uses. getItem and
     * getItemId carry no data because a row is identified by the container id set in getView. The
     * adapter reads widthScale, heightScale and strings from the enclosing layout.
     */
    public class SearchEngineAdapter extends BaseAdapter {
        private int itemWidth;
        private Context context;
        private View.OnClickListener clickListener;

        public SearchEngineAdapter(Context context, int itemWidth, View.OnClickListener clickListener) {
            this.itemWidth = itemWidth;
            this.context = context;
            this.clickListener = clickListener;
        }

        @Override
        public int getCount() {
            // Always three rows, matching the popup height of three row heights.
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row carries its holder as a tag, so its views are reused; any other view
            // is replaced by a newly built row.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                LinearLayout container = new LinearLayout(context);
                convertView = container;
                // Each row is 70 height-scaled units tall, the unit toolbar height that
                // toggleEnginePopup multiplies by 3.
                container.setLayoutParams(new AbsListView.LayoutParams(itemWidth, (int) (70.0 * heightScale)));
                container.setPadding((int) (widthScale * 26.0), 0, (int) (widthScale * 26.0), 0);
                container.setOrientation(LinearLayout.HORIZONTAL);
                container.setGravity(Gravity.CENTER_VERTICAL);
                container.setBackgroundColor(Color.parseColor("#ffffff"));
                ImageView icon = new ImageView(context);
                icon.setLayoutParams(new LinearLayout.LayoutParams((int) (widthScale * 56.0),
                        (int) (heightScale * 56.0)));
                TextView label = new TextView(context);
                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, (int) (60.0 * heightScale),
                        1.0F);
                labelParams.leftMargin = (int) (15.0 * widthScale);
                label.setLayoutParams(labelParams);
                label.setTextColor(Color.parseColor("#000000"));
                label.setGravity(Gravity.CENTER);
                container.addView(icon);
                container.addView(label);
                holder = new ViewHolder();
                holder.container = container;
                holder.icon = icon;
                holder.label = label;
                convertView.setTag(holder);
            }
            // Positions 0, 1 and 2 set the icon and name of engines 0, 1 and 2; a failed icon load
            // keeps the recycled row's old image.
            if (position == 0) {
                Bitmap bitmap = BitmapLoader.loadBitmap(context, ResourcePaths.SearchNaverIcon, (int) (widthScale * 56.0),
                        (int) (56.0 * widthScale), false);
                if (bitmap != null) {
                    holder.icon.setImageBitmap(bitmap);
                }
                holder.label.setText(strings.naverName);
            } else if (position == 1) {
                Bitmap bitmap = BitmapLoader.loadBitmap(context, ResourcePaths.SearchDaumIcon, (int) (widthScale * 56.0),
                        (int) (56.0 * widthScale), false);
                if (bitmap != null) {
                    holder.icon.setImageBitmap(bitmap);
                }
                holder.label.setText(strings.daumName);
            } else if (position == 2) {
                Bitmap bitmap = BitmapLoader.loadBitmap(context, ResourcePaths.SearchGoogleIcon, (int) (widthScale * 56.0),
                        (int) (56.0 * widthScale), false);
                if (bitmap != null) {
                    holder.icon.setImageBitmap(bitmap);
                }
                holder.label.setText(strings.googleName);
            }
            // The text size is applied on every bind, so recycled rows also get it.
            holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26.0 * heightScale));
            // the row id is the search engine index read by the click listener
            holder.container.setId(position);
            // Every row shares the single listener, which tells rows apart by the id set just
            // above.
            holder.container.setOnClickListener(clickListener);
            return convertView;
        }

        /**
         * Caches a row's container, icon and label so that getView does not rebuild a recycled
         * row.
         */
        public class ViewHolder {
            LinearLayout container;
            ImageView icon;
            TextView label;
        }
    }
}
