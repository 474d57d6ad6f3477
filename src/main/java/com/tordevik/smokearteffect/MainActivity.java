/*
 * Runs the one-screen editor. A background picture sits in a FrameLayout with a StickerView on top
 * that holds text and picture stickers, and a border image view can be added to the frame at run
 * time. The bottom tabs swap which adapter feeds the main RecyclerView, and each adapter calls
 * back into the listener methods here. Those methods load asset images through ImageLoader and
 * change the background, overlay, border or the selected sticker. The first layout pass with a
 * known size applies the starting background after a delay, and then adds the default text
 * sticker. The canvas is resized whenever a loaded image size or the crop rectangle changes.
 * Saving draws the canvas frame into a bitmap on the main thread, writes it as PNG on a worker
 * thread, then scans the file and opens a preview.
 */
package com.tordevik.smokearteffect;

import adapters.BackgroundAdapter;
import adapters.BorderAdapter;
import adapters.ColorAdapter;
import adapters.ColorPaletteAdapter;
import adapters.EffectAdapter;
import adapters.FontAdapter;
import adapters.FrameAdapter;
import adapters.PatternAdapter;
import adapters.TextStickerAdapter;
import app.common.TypefaceCache;
import app.startup.StartupHook;
import decoration.SpacingItemDecoration;
import com.xiaopo.flying.sticker.new_.BitmapSticker;
import com.xiaopo.flying.sticker.new_.DrawableSticker;
import com.xiaopo.flying.sticker.new_.Sticker;
import com.xiaopo.flying.sticker.new_.TextBox;
import com.xiaopo.flying.sticker.new_.TextSticker;
import helpers.AdsManager;
import helpers.ImageSize;
import feedback.ClickFeedback;
import holders.ResourceHolder;
import utils.AppUtils;
import utils.SizeCalculator;

import android.Manifest;
import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Layout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.my.colorpicker.fixed.size.ColorPickerView;
import com.xiaopo.flying.sticker.new_.StickerEventAdapter;
import com.xiaopo.flying.sticker.new_.StickerView;
import com.telriro.permissions.PermissionRequester;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Acts as the listener of all nine adapters built in init_adapters and as the click listener of
 * every tab and sub-menu button wired in init_views, so onClick dispatches purely by view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, BackgroundAdapter.BackgroundListener, PatternAdapter.PatternListener, FrameAdapter.FrameListener, TextStickerAdapter.TextStickerListener, FontAdapter.FontListener, ColorPaletteAdapter.ColorPaletteListener, BorderAdapter.BorderListener, ColorAdapter.ColorListener, EffectAdapter.EffectListener {
    // Permissie logica
    private static final String MEDIA_PERMISSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Holds the rationale and result handlers for its whole life; openRecent and requestSave each
     * attach their own granted handler just before calling request.
     */
    private final PermissionRequester permissionRequester;
    /**
     * Released in onDestroy; no other method here touches it.
     */
    private final ResourceHolder resourceHolder = new ResourceHolder();
    // Root containers
    private FrameLayout canvasFrame;
    /**
     * Scrolled after every click so the tapped view is centred, and scrolled back to its left edge
     * by resetAll.
     */
    private HorizontalScrollView toolScroll;
    /**
     * Shows one adapter at a time. The back handler treats any adapter other than
     * BackgroundAdapter as being away from the Home tab.
     */
    private RecyclerView mainRecycler;
    /**
     * Visible while the first background is pending after layout, and from prepareSave until the
     * save fails or an activity result arrives.
     */
    private ProgressBar progressBar;
    private BackgroundAdapter backgroundAdapter;
    private PatternAdapter patternAdapter;
    private FrameAdapter frameAdapter;
    private TextStickerAdapter textStickerAdapter;
    private FontAdapter fontAdapter;
    private ColorPaletteAdapter colorPaletteAdapter;
    private BorderAdapter borderAdapter;
    private ColorAdapter colorAdapter;
    private EffectAdapter effectAdapter;
    /**
     * Loaded once in init_adapters and used for the title, the text dialog input and every text
     * sticker created by addTextSticker.
     */
    private Typeface typeface;
    // Canvas
    private AppCompatImageView backgroundImage;
    /**
     * Created on the first nonzero border pick; it is a child of canvasFrame exactly while
     * hasBorderLayer is true.
     */
    private AppCompatImageView borderImage;
    /**
     * Receives every sticker; its current sticker is the target of the font, color, opacity, align
     * and stroke tools.
     */
    private StickerView stickerView;

    // UI
    private AppCompatImageView fontButton, alignButton, strokeButton, homeButton;
    /**
     * Besides naming the active tool, its text is read by the stroke button to tell a first tap
     * from a second one.
     */
    private AppCompatTextView titleText;
    private ConstraintLayout topContainer, secondaryContainer;
    /**
     * secondSheet holds the sticker sub-tools; firstSheet is expanded by palette entry 0 and is
     * closed first by the back button and by the close button.
     */
    private BottomSheetBehavior secondSheet, firstSheet;
    private AppCompatImageView closeButton;
    private FrameLayout subMenuContainer;
    private RecyclerView subRecycler;
    private SeekBar seekBar;
    /**
     * These three items stay null until onCreateOptionsMenu runs, which is why updateMenuItems
     * checks each one before use.
     */
    private MenuItem premiumMenuItem;
    private MenuItem removeAdsItem;
    private MenuItem suppressMenuItem;
    /**
     * Crop chosen by a ratio pick, in canvas pixels. A rect of width and height 0 means no crop,
     * and updateCanvasSize then uses the background bitmap's own size.
     */
    private final RectF cropRect = new RectF();
    private boolean hasBorderLayer = false;
    /**
     * Half the close button's height, recomputed on each layout pass of that button.
     */
    private int topMarginPx = 0;
    // State
    private String currentBackgroundPath = "";
    /**
     * Measured size of the root frame. Both stay 0 until the first layout pass, and
     * onLayoutMeasured uses the zero state to detect that pass.
     */
    private int canvasWidth = 0;
    private int canvasHeight = 0;
    /**
     * Pixel size of the last loaded background bitmap; updateCanvasSize divides by these to get
     * the cover scale.
     */
    private float imageWidth = 0f;
    private float imageHeight = 0f;
    /**
     * Starts true so the first onStickerAdded event after the initial default text is skipped.
     */
    private boolean suppressed = true;

    /**
     * Builds the requester once, with rationale and result callbacks; both read string resources,
     * so they only work once the activity exists.
     */
    public MainActivity() {
        permissionRequester = new PermissionRequester(this, MEDIA_PERMISSION)
                .onRationale(this::onPermissionRationaleRequest)
                .onResult(this::onPermissionResult);
    }

    /**
     * Centres a child of the scroll view. With left 300, right 400 and a 600 px wide scroll view,
     * scrollX is (300+400-600)/2 = 50, which puts the child's centre, 350, in the middle of the
     * visible 50..650 range. A negative result for a child near the start is clamped to 0 by
     * smoothScrollTo.
     */
    private static void centerScroll(View view, HorizontalScrollView scrollView) {
        int left = view.getLeft();
        int right = view.getRight();
        int scrollX = (left + right - scrollView.getWidth()) / 2;
        scrollView.smoothScrollTo(scrollX, 0);
    }

    /**
     * SizeCalculator.calculate gets the available root size and the content size, and its first
     * two values become the width and height of the canvas. The background is then scaled to cover
     * that box with the overflow centred. Example: a 1000x500 image in an 800x800 box gives scale
     * max(0.8, 1.6) = 1.6 and a drawn size of 1600x800, so it is shifted by (800-1600)/2 = -400 in
     * x and 0 in y.
     */
    private void updateCanvasSize() {
        // Width and height of the crop are tested separately; a crop of zero width falls back to
        // the image width even if its height is set.
        double[] size = SizeCalculator.calculate(
                canvasWidth,
                canvasHeight,
                cropRect.width() == 0 ? imageWidth : cropRect.width(),
                cropRect.height() == 0 ? imageHeight : cropRect.height()
        );
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) canvasFrame.getLayoutParams();
        params.width = (int) size[0];
        params.height = (int) size[1];
        canvasFrame.setLayoutParams(params);
        // All three views receive the same LayoutParams instance, so they always share one size.
        backgroundImage.setLayoutParams(params);
        stickerView.setLayoutParams(params);
        float scale = Math.max((float) size[0] / imageWidth, (float) size[1] / imageHeight);
        // The copy is reset at once, so only the scale and translate below end up in the matrix.
        Matrix matrix = new Matrix(backgroundImage.getMatrix());
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(((float) size[0] - imageWidth * scale) / 2f, ((float) size[1] - imageHeight * scale) / 2f);
        // setImageMatrix only affects drawing while the scale type is MATRIX, so this must be set
        // before the matrix is applied.
        backgroundImage.setScaleType(ImageView.ScaleType.MATRIX);
        backgroundImage.setAdjustViewBounds(false);
        backgroundImage.setImageMatrix(matrix);
        backgroundImage.invalidate();
    }

    /**
     * Runs from onCreateOptionsMenu and onResume, so a change in AdsManager's purchase state shows
     * up when the activity returns to the foreground.
     */
    private void updateMenuItems() {
        if (premiumMenuItem != null) {
            premiumMenuItem.setVisible(AdsManager.isPremiumMenuEnabled());
        }
        if (removeAdsItem != null) {
            removeAdsItem.setVisible(!AdsManager.hasActivePurchase());
        }
        if (suppressMenuItem != null) {
            // Both the visibility of removeAdsItem and this title follow the same
            // hasActivePurchase check.
            suppressMenuItem.setTitle(getString(AdsManager.hasActivePurchase() ? R.string.menu_privacy_settings : R.string.main_settings));
        }
    }

    /**
     * Called only for the first layout pass, from onLayoutMeasured. The one-second delay keeps the
     * progress bar showing until applyDefaultBackground hides it.
     */
    private void onCanvasSizeKnown() {
        // A pass that reports 0 leaves the fields at 0, so onLayoutMeasured counts the next pass
        // as the first again and retries from there.
        if (canvasHeight <= 0 || canvasWidth <= 0) return;
        progressBar.setVisibility(View.VISIBLE);
        new Handler().postDelayed(this::applyDefaultBackground, 1000);
    }

    private void openRecent() {
        // When hasPermission() is false, the request path runs openRecentIfGranted, which checks it
        // again before starting.
        if (permissionRequester.hasPermission()) {
            startActivity(new Intent(this, RecentActivity.class));
        } else {
            permissionRequester.onGranted(this::openRecentIfGranted).request();
        }
    }

    /**
     * With isNew true, the field starts empty and Done adds a new sticker. With isNew false, it
     * preloads the selected text sticker and Done rewrites that sticker. The default text is shown
     * as an empty field so that the hint appears instead.
     */
    private void showTextDialog(boolean isNew) {
        Dialog dialog = new Dialog(this, R.style.AppThemeDark_Fullscreen);
        dialog.setContentView(R.layout.text_dialog);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        AppCompatEditText editText = dialog.findViewById(R.id.text_edit);
        editText.setTypeface(typeface);
        editText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.fontColorDark));
        editText.setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.fontColorLight));
        editText.setHint(getString(R.string.home_txt_btn));

        if (!isNew) {
            Sticker sticker = stickerView.getCurrentSticker();
            if (sticker instanceof TextSticker) {
                TextSticker textSticker = (TextSticker) sticker;
                String text = textSticker.getText();
                if (text != null && text.equals(getString(R.string.default_text))) {
                    editText.setText("");
                } else {
                    editText.setText(textSticker.getText());
                }
            }
        }
        View cancelButton = dialog.findViewById(R.id.button_cancel);
        View doneButton = dialog.findViewById(R.id.button_done);
        // Cancel and Done each hide the keyboard and then dismiss. The dismiss listener hides it
        // again, which also covers the dialog being closed by the back key.
        cancelButton.setOnClickListener(v -> onTextDialogCancel(editText, dialog, v));
        doneButton.setOnClickListener(v -> onTextDialogDone(editText, isNew, dialog, v));
        dialog.setOnDismissListener(d -> onTextDialogDismiss(editText, d));
        dialog.show();
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why every way
        // of closing the dialog calls hideSoftInputFromWindow.
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Saves at once when access is held. Otherwise it asks, and saveIfGranted checks the
     * permission again before saving.
     */
    private void requestSave() {
        if (permissionRequester.hasPermission()) {
            prepareSave();
        } else {
            permissionRequester.onGranted(this::saveIfGranted).request();
        }
    }

    /**
     * execute() runs onPreExecute on this thread before returning, so the canvas is captured here,
     * synchronously. Any exception thrown by execute is only logged.
     */
    private void saveImage() {
        try {
            new SaveImageTask(canvasFrame).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Collapses both sheets and clears the sticker selection. The capture in SaveImageTask then
     * runs on a later message with no sticker selected.
     */
    private void prepareSave() {
        if (firstSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            firstSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        if (secondSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            secondSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        // This bar is hidden again in onActivityResult, after the preview activity returns, or
        // when the save fails.
        progressBar.setVisibility(View.VISIBLE);
        stickerView.setCurrentSticker(null);
        stickerView.invalidate();
        new Handler().post(this::saveImage);
    }

    /**
     * Posted so the centring runs after the current click handling has finished.
     */
    private void scrollToTool(HorizontalScrollView scrollView, View view) {
        new Handler().post(() -> centerScroll(view, scrollView));
    }

    /**
     * Also clears the sticker selection. Every tab handler calls this first and then tints only
     * its own tab with fontColor.
     */
    private void resetTabColors() {
        stickerView.setCurrentSticker(null);
        ((AppCompatImageView) findViewById(R.id.toolbar_bottom_home_tab)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.iconColorNormal));
        ((AppCompatImageView) findViewById(R.id.toolbar_bottom_frame_tab)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.iconColorNormal));
        ((AppCompatImageView) findViewById(R.id.toolbar_bottom_effect)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.iconColorNormal));
        ((AppCompatImageView) findViewById(R.id.toolbar_bottom_pattern)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.iconColorNormal));
        ((AppCompatImageView) findViewById(R.id.toolbar_bottom_border_tab)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.iconColorNormal));
        ((AppCompatImageView) findViewById(R.id.toolbar_bottom_text_tab)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.iconColorNormal));
        ((AppCompatImageView) findViewById(R.id.toolbar_bottom_sticker_tab)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.iconColorNormal));
        ((AppCompatImageView) findViewById(R.id.toolbar_bottom_color_tab)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.iconColorNormal));
    }

    /**
     * Must run before init_views, which applies typeface to the title, and before setupRecyclers,
     * which installs backgroundAdapter and fontAdapter.
     */
    private void init_adapters() {
        typeface = TypefaceCache.loadTypeface(getApplicationContext(), "fonts/AppFont.otf");
        backgroundAdapter = new BackgroundAdapter(getApplicationContext(), this);
        colorAdapter = new ColorAdapter(getApplicationContext(), this);
        fontAdapter = new FontAdapter(getApplicationContext(), this);
        colorPaletteAdapter = new ColorPaletteAdapter(getApplicationContext(), this);
        borderAdapter = new BorderAdapter(getApplicationContext(), this);
        patternAdapter = new PatternAdapter(getApplicationContext(), this);
        frameAdapter = new FrameAdapter(getApplicationContext(), this);
        textStickerAdapter = new TextStickerAdapter(getApplicationContext(), this);
        effectAdapter = new EffectAdapter(getApplicationContext(), this);
    }

    /**
     * Looks up every view, attaches listeners and sets both sheets collapsed. It also registers
     * the layout listeners that discover the canvas size and drive the first background load.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init_views() {
        FrameLayout rootFrame = findViewById(R.id.main_root_frame);
        // Animates size changes of the root's children, such as the canvas being resized by
        // updateCanvasSize.
        rootFrame.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        canvasFrame = findViewById(R.id.main_canvas_frame);
        toolScroll = findViewById(R.id.main_tool_scroll);
        mainRecycler = findViewById(R.id.main_tool_recyclerview);
        progressBar = findViewById(R.id.toolspanel_progressbar);
        progressBar.setVisibility(View.GONE);
        homeButton = findViewById(R.id.toolbar_bottom_home_tab);
        homeButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.fontColor));

        AppCompatImageView frameTab = findViewById(R.id.toolbar_bottom_frame_tab);
        AppCompatImageView effectTab = findViewById(R.id.toolbar_bottom_effect);
        AppCompatImageView patternTab = findViewById(R.id.toolbar_bottom_pattern);
        AppCompatImageView borderTab = findViewById(R.id.toolbar_bottom_border_tab);
        AppCompatImageView textTab = findViewById(R.id.toolbar_bottom_text_tab);
        AppCompatImageView stickerTab = findViewById(R.id.toolbar_bottom_sticker_tab);
        AppCompatImageView colorTab = findViewById(R.id.toolbar_bottom_color_tab);
        backgroundImage = findViewById(R.id.main_canvas_background_image);
        titleText = findViewById(R.id.home_tab_text);
        titleText.setTypeface(typeface);
        stickerView = findViewById(R.id.stickerView);
        stickerView.setLocked(false);
        stickerView.setConstrained(false);
        // A transparent sticker layer lets the background image beneath it show through.
        stickerView.setBackgroundColor(0);
        stickerView.setOnStickerOperationListener(new StickerEventListener());
        homeButton.setOnClickListener(this);
        borderTab.setOnClickListener(this);
        effectTab.setOnClickListener(this);
        frameTab.setOnClickListener(this);
        patternTab.setOnClickListener(this);
        textTab.setOnClickListener(this);
        stickerTab.setOnClickListener(this);
        colorTab.setOnClickListener(this);
        topContainer = findViewById(R.id.second_bottom_sheet_top);
        ConstraintLayout sheetLayout = findViewById(R.id.second_bottom_sheet_layout);
        // Setting a null listener still makes the sheet clickable, so taps on its empty parts stop
        // there and do not reach the canvas below.
        sheetLayout.setOnClickListener(null);
        secondSheet = BottomSheetBehavior.from(sheetLayout);
        secondSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        closeButton = findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);
        subMenuContainer = findViewById(R.id.sub_menu_container);
        fontButton = findViewById(R.id.sub_menu_font);
        AppCompatImageView textColorButton = findViewById(R.id.sub_menu_text_color);
        AppCompatImageView opacityButton = findViewById(R.id.sub_menu_opacity);
        alignButton = findViewById(R.id.sub_menu_align);
        strokeButton = findViewById(R.id.sub_menu_stroke);
        AppCompatImageView backgroundColorButton = findViewById(R.id.sub_menu_back_color);
        subRecycler = findViewById(R.id.sub_menu_recyclerview);
        seekBar = findViewById(R.id.sub_menu_seekbar);
        RecyclerView.ItemAnimator subAnimator = subRecycler.getItemAnimator();
        // requireNonNull throws if the recycler has no item animator. Zero durations make adapter
        // swaps and item updates appear without animation; the same is done for mainRecycler
        // below.
        Objects.requireNonNull(subAnimator).setAddDuration(0);
        subRecycler.getItemAnimator().setChangeDuration(0);
        subRecycler.getItemAnimator().setMoveDuration(0);
        subRecycler.getItemAnimator().setRemoveDuration(0);
        RecyclerView.ItemAnimator mainAnimator = mainRecycler.getItemAnimator();
        Objects.requireNonNull(mainAnimator).setAddDuration(0);
        mainRecycler.getItemAnimator().setChangeDuration(0);
        mainRecycler.getItemAnimator().setMoveDuration(0);
        mainRecycler.getItemAnimator().setRemoveDuration(0);
        fontButton.setOnClickListener(this);
        textColorButton.setOnClickListener(this);
        opacityButton.setOnClickListener(this);
        alignButton.setOnClickListener(this);
        strokeButton.setOnClickListener(this);
        backgroundColorButton.setOnClickListener(this);
        ColorPickerView colorPickerView = findViewById(R.id.sub_menu_color_picker);
        colorPickerView.setOnColorChangedListener(new ColorChangeListener());
        // The picker is fixed at 150 dp high, converted to pixels for the current density.
        colorPickerView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AppUtils.dpToPx(150f, getApplicationContext())));
        firstSheet = BottomSheetBehavior.from((ConstraintLayout) findViewById(R.id.first_bottom_sheet_layout));
        firstSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        AppCompatImageView closeFirstSheet = findViewById(R.id.close_first_bottom_sheet);
        closeFirstSheet.setOnClickListener(this::hideFirstSheet);
        secondaryContainer = findViewById(R.id.second_bottom_sheet_container);

        // These listeners run on every global layout pass, not once, so the margins and the canvas
        // size stay current after later layout changes.
        closeButton.getViewTreeObserver().addOnGlobalLayoutListener(this::updateSheetMargins);
        rootFrame.getViewTreeObserver().addOnGlobalLayoutListener(() -> onLayoutMeasured(rootFrame));
        // Tapping empty canvas deselects the sticker and collapses the sub-tool sheet.
        canvasFrame.setOnClickListener(this::onCanvasClicked);
    }

    private void hideFirstSheet(View view) {
        firstSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * The same margin goes on both containers. For example, a 48 px close button gives a 24 px top
     * margin.
     */
    private void updateSheetMargins() {
        topMarginPx = (int) (closeButton.getHeight() / 2f);
        ((ConstraintLayout.LayoutParams) topContainer.getLayoutParams()).topMargin = topMarginPx;
        ((ConstraintLayout.LayoutParams) secondaryContainer.getLayoutParams()).topMargin = topMarginPx;
    }

    /**
     * The zero check is taken before the fields are overwritten. The size is refreshed on every
     * pass, but only the first pass with both values nonzero starts the default background.
     */
    private void onLayoutMeasured(FrameLayout root) {
        boolean firstMeasure = canvasHeight == 0 || canvasWidth == 0;
        canvasWidth = root.getMeasuredWidth();
        canvasHeight = root.getMeasuredHeight();
        if (!firstMeasure) return;
        onCanvasSizeKnown();
    }

    private void onCanvasClicked(View v) {
        stickerView.setCurrentSticker(null);
        stickerView.invalidate();
        secondSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

    }

    /**
     * Shown when the requester asks for a rationale before requesting again.
     */
    private void onPermissionRationaleRequest(PermissionRequester requester) {
        requester.showRationale(
                getString(R.string.pn_video_export_storage),
                getString(R.string.pn_privacy_prompt),
                getString(R.string.pn_service_request)
        );
    }

    /**
     * Only a denial is handled here, by offering the system settings; a grant is handled by the
     * onGranted callback set for that request.
     */
    private void onPermissionResult(PermissionRequester requester, Boolean denied) {
        if (denied) {
            requester.showSettingsDialog(
                    getString(R.string.pn_video_export_storage_fail),
                    getString(R.string.pn_privacy_prompt),
                    getString(R.string.pn_system_info),
                    getString(R.string.gallery_access_cancel)
            );
        }
    }

    /**
     * Adds the default text and deselects it, so the canvas starts with no sticker selected.
     */
    private void addDefaultText() {
        addTextSticker(getString(R.string.default_text));
        stickerView.setCurrentSticker(null);
    }

    /**
     * Runs one second after the first layout pass. The progress bar is hidden here, before the
     * background image has loaded, and the default text follows one more second later.
     */
    private void applyDefaultBackground() {
        // A style tile on Home or Edit on a recent work names the picture to start from.
        String chosen = getIntent().getStringExtra("editor_background_asset");
        // An asset extra takes precedence over a uri extra when both are present.
        if (chosen == null) chosen = getIntent().getStringExtra("editor_background_uri");
        if (chosen != null) {
            displayBackground(chosen);
        } else {
            // With no extra, entry 1 of the background list is applied as if it had been tapped;
            // its files are numbered 00002.
            onBackgroundSelected(1);
        }
        new Handler().postDelayed(this::addDefaultText, 1000);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The sticker's drawable is measured with a typeface freshly created from the font asset,
     * while the sticker stores the cached one. The text size is 30 scaled by scaledDensity, so a
     * density of 2.0 gives 60 px.
     */
    private void addTextSticker(String text) {
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        Typeface assetTypeface = Typeface.createFromAsset(getAssets(), "fonts/AppFont.otf");
        TextSticker textSticker = new TextSticker(this);
        textSticker.setDrawable(TextBox.fittingDrawable(text, 30f, assetTypeface, "CENTER"));
        textSticker.setText(text);
        textSticker.setTypeface(typeface);
        textSticker.setAlignment(alignment);
        textSticker.setAlpha(255);
        textSticker.setTextSize(30f * getResources().getDisplayMetrics().scaledDensity);
        stickerView.addSticker(textSticker);
    }

    /**
     * Runs after a grant through the requester, and checks again before opening the recent list.
     */
    private void openRecentIfGranted(PermissionRequester requester) {
        if (requester.hasPermission())
            startActivity(new Intent(this, RecentActivity.class));
    }

    private void onTextDialogCancel(AppCompatEditText editText, Dialog dialog, View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        dialog.dismiss();
    }

    /**
     * The text is trimmed, so whitespace-only input changes nothing, yet the dialog still closes.
     * When editing, only a selected TextSticker is updated; any other selection is left alone.
     */
    private void onTextDialogDone(AppCompatEditText editText, boolean isNew, Dialog dialog, View v) {
        if (editText.getText() != null && editText.getText().length() > 0 && editText.getText().toString().trim().length() > 0) {
            String text = editText.getText().toString().trim();
            if (isNew) {
                addTextSticker(text);
            } else {
                Sticker sticker = stickerView.getCurrentSticker();
                if (sticker instanceof TextSticker) {
                    ((TextSticker) sticker).setText(text);
                    // The box is measured with the sticker's own typeface, as a font pick leaves it;
                    // the sticker keeps its alignment.
                    ((TextSticker) sticker).setDrawable(TextBox.fittingDrawable(text, 30f, ((TextSticker) sticker).getTypeface(), "CENTER"));
                    stickerView.invalidate();
                }
            }
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        dialog.dismiss();
    }

    /**
     * Also runs after Cancel and Done, which hide the keyboard themselves first.
     */
    private void onTextDialogDismiss(AppCompatEditText editText, DialogInterface di) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Granted path of requestSave; the check repeats because the callback is tied to the request,
     * not to its outcome.
     */
    private void saveIfGranted(PermissionRequester requester) {
        if (requester.hasPermission()) {
            prepareSave();
        }
    }


    /**
     * Brings the editor back to its starting state. It removes the border view and all stickers,
     * re-adds the default text, clears the overlay and the tint, resizes without a crop, shows the
     * Home tab, reapplies background entry 1, collapses both sheets and scrolls the tools to the
     * start.
     */
    private void resetAll() {
        // Skips the reset when init_views has not yet assigned the views.
        if (stickerView == null) return;
        cropRect.set(0, 0, 0, 0);
        if (hasBorderLayer) {
            canvasFrame.removeView(borderImage);
            hasBorderLayer = false;
        }
        stickerView.removeAllStickers();
        // Set before the default text is added again, so onStickerAdded skips its next event, as it
        // does after the first default text.
        suppressed = true;
        addTextSticker(getString(R.string.default_text));
        stickerView.setCurrentSticker(null);
        // Black shows only until onBackgroundSelected(1), below, finishes loading its asset.
        backgroundImage.setImageDrawable(new ColorDrawable(Color.BLACK));
        stickerView.resetOverlayColor();
        stickerView.setOverlayBitmap(null);
        backgroundImage.clearColorFilter();
        // The crop is cleared above, so this resizes to the last image size.
        updateCanvasSize();
        stickerView.invalidate();
        showHomeTab();
        onBackgroundSelected(1);
        secondSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        firstSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        if (toolScroll != null) {
            toolScroll.fullScroll(View.FOCUS_LEFT);
        }
    }

    /**
     * The adapter is swapped only when it differs, so an already shown list keeps its scroll
     * state. Every entry into Home also calls AdsManager.showInterstitial.
     */
    private void showHomeTab() {
        resetTabColors();
        ((AppCompatImageView) findViewById(R.id.toolbar_bottom_home_tab)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.fontColor));
        if (!(mainRecycler.getAdapter() instanceof BackgroundAdapter)) {
            mainRecycler.setAdapter(backgroundAdapter);
        }
        titleText.setText(getResources().getString(R.string.home_txt_background));
        AdsManager.showInterstitial(this, null);
    }

    /**
     * Opens the dialog for a new text sticker and expands the sub-tool sheet behind it.
     */
    private void showTextTab() {
        resetTabColors();
        ((AppCompatImageView) findViewById(R.id.toolbar_bottom_text_tab)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.fontColor));
        showTextDialog(true);
        titleText.setText(getResources().getString(R.string.home_txt_text_btn));
        secondSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Both recyclers get the same item_offset spacing. The sub recycler starts on fonts until a
     * sticker selection switches it to the palette.
     */
    private void setupRecyclers() {
        AppUtils.initRecyclerView(getApplicationContext(), mainRecycler);
        int itemMargin = getApplicationContext().getResources().getDimensionPixelOffset(R.dimen.item_offset);
        mainRecycler.addItemDecoration(new SpacingItemDecoration(itemMargin));
        mainRecycler.setAdapter(backgroundAdapter);
        AppUtils.initRecyclerView(getApplicationContext(), subRecycler);
        subRecycler.addItemDecoration(new SpacingItemDecoration(itemMargin));
        subRecycler.setAdapter(fontAdapter);
    }

    @Override
    public void onRatioSelected(ImageSize ratio, int index) {
        mainRecycler.smoothScrollToPosition(index);
        if (index == 0) {
            cropRect.set(0, 0, 0, 0);
        } else {
            float width;
            float height;
            if (index == 1) {
                int[] screenSize = AppUtils.getScreenSize(getApplicationContext());
                width = screenSize[0];
                height = screenSize[1];
            } else {
                width = ratio.getWidth();
                height = ratio.getHeight();
            }
            float imageRatio = width / height;
            float heightByWidth = canvasWidth / imageRatio;
            if (heightByWidth > canvasHeight) {
                float cropWidth = canvasHeight * imageRatio;
                float left = (canvasWidth - cropWidth) / 2f;
                cropRect.set(left, 0, cropWidth + left, canvasHeight);
            } else {
                float top = (canvasHeight - heightByWidth) / 2f;
                cropRect.set(0, top, canvasWidth, heightByWidth + top);
            }
        }
        // updateCanvasSize reads only the width and height of the rect, not its position.
        updateCanvasSize();
    }

    @Override
    public void onFrameSelected(int index) {
        mainRecycler.smoothScrollToPosition(index);
        try {
            String path = String.format(Locale.ENGLISH, "assets://frames/over_background_%05d.png", index + 1);
            ImageLoader.getInstance().loadImage(path, ApplicationClass.getDefaultOptions(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    BitmapSticker sticker = new BitmapSticker(loadedImage);
                    sticker.setSourceUri(imageUri);
                    stickerView.addSticker(sticker);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackgroundSelected(int index) {
        mainRecycler.smoothScrollToPosition(index);
        if (index > 0) {
            currentBackgroundPath = String.format(Locale.ENGLISH, "assets://frames/background_%05d.png", index + 1);
            String overlayPath = String.format(Locale.ENGLISH, "assets://frames/over_background_%05d.png", index + 1);
            // The old overlay is removed first, so it cannot show over the new background while
            // the new overlay is still loading.
            stickerView.setOverlayBitmap(null);
            stickerView.invalidate();
            displayBackground(currentBackgroundPath);
            ImageLoader.getInstance().loadImage(overlayPath, ApplicationClass.getDefaultOptions(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    stickerView.setOverlayBitmap(loadedImage);
                    // Each newly loaded overlay starts out white, replacing any earlier overlay
                    // color.
                    stickerView.setOverlayColor(Color.WHITE);
                    stickerView.invalidate();
                }
            });
        } else {
            backgroundImage.setImageDrawable(new ColorDrawable(Color.BLACK));
            stickerView.setOverlayBitmap(null);
            stickerView.invalidate();
        }
        backgroundImage.clearColorFilter();
    }

    @Override
    public void onBorderSelected(int index) {
        mainRecycler.smoothScrollToPosition(index);
        if (index > 0) {
            if (!hasBorderLayer) {
                hasBorderLayer = true;
                borderImage = new AppCompatImageView(getApplicationContext());
                borderImage.setTag("image_layout_remove");
                borderImage.setScaleType(ImageView.ScaleType.FIT_XY);
                // FIT_XY stretches the border to the canvas.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                borderImage.setLayoutParams(params);
                // addView appends the view, and FrameLayout draws its children in order, so the
                // border is drawn above the children added before it.
                canvasFrame.addView(borderImage);
            }
            String path = String.format(Locale.ENGLISH, "assets://border/border_%d.png", index + 1);
            ImageLoader.getInstance().displayImage(path, borderImage, ApplicationClass.getDefaultOptions());
        } else {
            if (hasBorderLayer) {
                canvasFrame.removeView(borderImage);
                hasBorderLayer = false;
            }
        }
    }

    @Override
    public void onFontSelected(int index, Typeface typeface) {
        subRecycler.smoothScrollToPosition(index);
        if (typeface != null) {
            Sticker sticker = stickerView.getCurrentSticker();
            if (sticker instanceof TextSticker) {
                TextSticker textSticker = (TextSticker) sticker;
                String align;
                // Converts the sticker's alignment into the string TextBox.fittingDrawable takes, so a font change
                // keeps the current alignment. Unknown values fall back to CENTER.
                switch (textSticker.getAlignment()) {
                    case ALIGN_NORMAL:
                        align = "LEFT";
                        break;
                    case ALIGN_CENTER:
                        align = "CENTER";
                        break;
                    case ALIGN_OPPOSITE:
                        align = "RIGHT";
                        break;
                    default:
                        align = "CENTER";
                        break;
                }
                textSticker.setDrawable(TextBox.fittingDrawable(textSticker.getText(), 30f, typeface, align));
                textSticker.setTypeface(typeface);
                stickerView.invalidate();
            }
        }
    }

    @Override
    public void onTextSelected(int index) {
        mainRecycler.smoothScrollToPosition(index);
        try {
            String path = "texts/text_" + String.format(Locale.ENGLISH, "%05d", index + 1) + ".png";
            ImageLoader.getInstance().loadImage("assets://" + path, ApplicationClass.getDefaultOptions(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    BitmapSticker sticker = new BitmapSticker(loadedImage);
                    sticker.setSourceUri(imageUri);
                    stickerView.addSticker(sticker);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTextColorSelected(int index, String color) {
        subRecycler.smoothScrollToPosition(index);
        if (index == 0) {
            firstSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            Sticker sticker = stickerView.getCurrentSticker();
            if (sticker instanceof TextSticker) {
                ((TextSticker) sticker).setTextColor(Color.parseColor(color));
            } else if (sticker instanceof BitmapSticker) {
                ((BitmapSticker) sticker).setTintColor(Color.parseColor(color));
            }
            stickerView.invalidate();
        }
    }

    @Override
    public void onOverlayColorSelected(int index, String color) {
        mainRecycler.smoothScrollToPosition(index);
        backgroundImage.setColorFilter(Color.parseColor(color), PorterDuff.Mode.MULTIPLY);
        stickerView.setOverlayColor(Color.parseColor(color));
        stickerView.invalidate();
    }

    @Override
    public void onPatternSelected(int index) {
        mainRecycler.smoothScrollToPosition(index);
        if (index > 0) {
            displayBackground(String.format(Locale.ENGLISH, "assets://pattern/pattern_%05d.png", index + 1));
        }
        backgroundImage.setVisibility(View.VISIBLE);
        stickerView.setOverlayBitmap(null);
        stickerView.invalidate();
    }

    /**
     * Records the path, then resizes the canvas to the picture's aspect once the bitmap has
     * loaded. If loading fails, the size from the previous image is kept.
     */
    private void displayBackground(String path) {
        currentBackgroundPath = path;
        ImageLoader.getInstance().displayImage(currentBackgroundPath, backgroundImage, ApplicationClass.getDefaultOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                imageWidth = loadedImage.getWidth();
                imageHeight = loadedImage.getHeight();
                updateCanvasSize();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        subMenuContainer.setVisibility(View.VISIBLE);
        switch (v.getId()) {
            case R.id.close_btn:
                secondSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                if (firstSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    firstSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;

            case R.id.sub_menu_align:
                subMenuContainer.setVisibility(View.INVISIBLE);
                Sticker sticker = stickerView.getCurrentSticker();
                if (sticker instanceof TextSticker) {
                    // Cycles center -> right -> left -> center
                    switch (alignButton.getTag().toString()) {
                        case "center":
                            alignButton.setTag("right");
                            ((TextSticker) sticker).setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                            alignButton.setImageResource(R.drawable.alignment_tab_right);
                            break;
                        case "left":
                            alignButton.setTag("center");
                            ((TextSticker) sticker).setAlignment(Layout.Alignment.ALIGN_CENTER);
                            alignButton.setImageResource(R.drawable.alignment_tab_center);
                            break;
                        case "right":
                            alignButton.setTag("left");
                            ((TextSticker) sticker).setAlignment(Layout.Alignment.ALIGN_NORMAL);
                            alignButton.setImageResource(R.drawable.alignment_tab_left);
                            break;
                    }
                    stickerView.invalidate();
                }
                titleText.setText(getResources().getString(R.string.home_txt_align_btn));
                break;

            // The bar is inverted: progress = 255 - alpha, so progress 0 means fully opaque, and
            // an alpha of 200 shows as 55. Only a TextSticker presets the progress; otherwise the
            // previous value stays.
            case R.id.sub_menu_opacity:
                subRecycler.setVisibility(View.GONE);
                seekBar.setVisibility(View.VISIBLE);
                seekBar.setMax(255);
                Sticker opacitySticker = stickerView.getCurrentSticker();
                if (opacitySticker instanceof TextSticker) {
                    seekBar.setProgress(255 - ((TextSticker) opacitySticker).getAlpha());
                }
                seekBar.setOnSeekBarChangeListener(new AlphaSeekListener());
                titleText.setText(getResources().getString(R.string.home_txt_opacity_btn));
                break;

            case R.id.sub_menu_text_color:
                subRecycler.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.GONE);
                if (!(subRecycler.getAdapter() instanceof ColorPaletteAdapter)) {
                    subRecycler.setAdapter(colorPaletteAdapter);
                }
                titleText.setText(getResources().getString(R.string.home_txt_color_btn));
                break;

            // Only switches the seek bar into view; its range and listener stay as they were last
            // set.
            case R.id.sub_menu_back_color:
                subRecycler.setVisibility(View.GONE);
                seekBar.setVisibility(View.VISIBLE);
                break;

            case R.id.toolbar_bottom_text_tab:
                showTextTab();
                AdsManager.showInterstitialOnNext(this);
                break;

            // Stroke width maps to progress × 10, with a maximum of 100, so widths run from 0 to
            // 10 and a width of 2 shows as 20. A sticker with no stroke gets a black stroke of
            // width 2 on the first tap.
            case R.id.sub_menu_stroke:
                subRecycler.setVisibility(View.GONE);
                seekBar.setVisibility(View.VISIBLE);
                Sticker strokeSticker = stickerView.getCurrentSticker();
                if (strokeSticker instanceof TextSticker) {
                    // A second tap while the stroke panel is shown toggles the stroke
                    if (titleText.getText().equals("Stroke")) {
                        ((TextSticker) strokeSticker).setStrokeEnabled(!((TextSticker) strokeSticker).isStrokeEnabled());
                        stickerView.invalidate();
                        if (((TextSticker) strokeSticker).isStrokeEnabled()) {
                            strokeButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_on));
                        } else {
                            strokeButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_off));
                        }
                    }
                    if (((TextSticker) strokeSticker).getStrokeWidth() == 0.0f) {
                        ((TextSticker) strokeSticker).setStrokeWidth(2f);
                        ((TextSticker) strokeSticker).setStrokeColor("#000000");
                        stickerView.invalidate();
                        seekBar.setProgress(20);
                    } else {
                        seekBar.setProgress((int) (((TextSticker) strokeSticker).getStrokeWidth() * 10));
                    }
                    // A new StrokeSeekListener is made on each tap and binds to the sticker
                    // selected at that moment.
                    seekBar.setMax(100);
                    seekBar.setOnSeekBarChangeListener(new StrokeSeekListener());
                }
                titleText.setText(getResources().getString(R.string.home_txt_stroke_btn));
                break;

            case R.id.sub_menu_font:
                subRecycler.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.GONE);
                if (!(subRecycler.getAdapter() instanceof FontAdapter)) {
                    subRecycler.setAdapter(fontAdapter);
                }
                titleText.setText(getResources().getString(R.string.home_txt_font_btn));
                break;

            // Same path as pressing back from another tab.
            case R.id.toolbar_bottom_home_tab:
                showHomeTab();
                break;

            // This and the tab cases below follow one pattern: reset all tints, tint this tab,
            // swap the main adapter only if it differs, set the title and call
            // AdsManager.showInterstitial.
            case R.id.toolbar_bottom_frame_tab:
                resetTabColors();
                ((AppCompatImageView) findViewById(R.id.toolbar_bottom_frame_tab)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.fontColor));
                if (!(mainRecycler.getAdapter() instanceof FrameAdapter)) {
                    mainRecycler.setAdapter(frameAdapter);
                }
                titleText.setText(getResources().getString(R.string.home_txt_frame_btn));
                AdsManager.showInterstitial(this, null);
                break;

            case R.id.toolbar_bottom_pattern:
                resetTabColors();
                ((AppCompatImageView) findViewById(R.id.toolbar_bottom_pattern)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.fontColor));
                if (!(mainRecycler.getAdapter() instanceof PatternAdapter)) {
                    mainRecycler.setAdapter(patternAdapter);
                }
                titleText.setText(getResources().getString(R.string.home_txt_pattern_btn));
                AdsManager.showInterstitial(this, null);
                break;

            case R.id.toolbar_bottom_border_tab:
                resetTabColors();
                ((AppCompatImageView) findViewById(R.id.toolbar_bottom_border_tab)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.fontColor));
                if (!(mainRecycler.getAdapter() instanceof BorderAdapter)) {
                    mainRecycler.setAdapter(borderAdapter);
                }
                titleText.setText(getResources().getString(R.string.home_txt_border_btn));
                AdsManager.showInterstitial(this, null);
                break;

            case R.id.toolbar_bottom_color_tab:
                resetTabColors();
                ((AppCompatImageView) findViewById(R.id.toolbar_bottom_color_tab)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.fontColor));
                if (!(mainRecycler.getAdapter() instanceof ColorAdapter)) {
                    mainRecycler.setAdapter(colorAdapter);
                }
                titleText.setText(getResources().getString(R.string.home_txt_color_tab));
                AdsManager.showInterstitial(this, null);
                break;

            case R.id.toolbar_bottom_effect:
                resetTabColors();
                ((AppCompatImageView) findViewById(R.id.toolbar_bottom_effect)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.fontColor));
                titleText.setText(getResources().getString(R.string.home_txt_effect_btn));
                if (!(mainRecycler.getAdapter() instanceof EffectAdapter)) {
                    mainRecycler.setAdapter(effectAdapter);
                }
                AdsManager.showInterstitial(this, null);
                break;

            case R.id.toolbar_bottom_sticker_tab:
                resetTabColors();
                ((AppCompatImageView) findViewById(R.id.toolbar_bottom_sticker_tab)).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.fontColor));
                if (!(mainRecycler.getAdapter() instanceof TextStickerAdapter)) {
                    mainRecycler.setAdapter(textStickerAdapter);
                }
                titleText.setText(getResources().getString(R.string.home_txt_sticker_btn));
                AdsManager.showInterstitial(this, null);
                break;
        }
        // Runs for every click, sub-menu buttons and the close button included, not only for tabs.
        ClickFeedback.play(v);
        scrollToTool(toolScroll, v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StartupHook.attach(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Back first collapses firstSheet, then secondSheet, then returns to the Home tab. Only
        // from Home does it leave, and only when AdsManager.shouldExit allows it.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (firstSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    firstSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else if (secondSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    secondSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else if (!(mainRecycler.getAdapter() instanceof BackgroundAdapter)) {
                    // Goes through onClick, so the Home tab runs along with the click feedback and
                    // scroll.
                    homeButton.performClick();
                } else {
                    if (AdsManager.shouldExit(MainActivity.this)) {
                        finish();
                    }
                }
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        init_adapters();
        init_views();
        setupRecyclers();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The items are cached so updateMenuItems can change them later, from onResume.
        premiumMenuItem = menu.findItem(R.id.menu_premium);
        removeAdsItem = menu.findItem(R.id.menu_remove_ads);
        suppressMenuItem = menu.findItem(R.id.menu_suppress_notification);
        updateMenuItems();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        resourceHolder.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            requestSave();
            return true;
        } else if (id == R.id.action_library) {
            openRecent();
            return true;
        } else if (id == R.id.menu_suppress_notification) {
            AdsManager.openSuppressNotification(this);
            return true;
        } else if (id == R.id.menu_premium) {
            AdsManager.openPremium(this);
        } else if (id == R.id.menu_remove_ads) {
            AdsManager.showPremiumOffering(this, "remove_ads");
            return true;
        } else if (id == R.id.menu_privacy_policy) {
            AdsManager.showPrivacyPolicy(getSupportFragmentManager());
            return true;
        } else if (id == R.id.action_reset) {
            resetAll();
            return true;
        } else if (id == R.id.menu_remove_watermark) {
            AdsManager.removeWatermark(this);
            return true;
        } else if (id == R.id.share_link) {
            AdsManager.shareLink(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateMenuItems();
    }

    /**
     * Non-static, so it uses the activity's progress bar and strings. onPreExecute picks the path
     * and captures the bitmap on the main thread, doInBackground writes it, and onPostExecute
     * scans the file and opens the preview.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveImageTask extends AsyncTask<Void, Void, String> {
        private final View target;
        /**
         * Set in onPreExecute, before doInBackground reads it.
         */
        private String outputPath;
        /**
         * Created on the main thread and recycled on the worker after writing, so it must not be
         * used once doInBackground has run.
         */
        private Bitmap bitmap;

        SaveImageTask(View target) {
            this.target = target;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                File file = new File(outputPath);
                // The stream is closed also when compress or flush throws.
                try (OutputStream os = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    os.flush();
                }
                bitmap.recycle();
                System.gc();
                Runtime.getRuntime().gc();
                return file.getAbsolutePath();
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            // A failed save returns null: the progress bar is hidden and an error shown, and no
            // scan and no preview follow.
            if (path == null) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), R.string.main_save_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            // AppUtils.scanFile is given the written file and a callback that opens the preview
            // with the same path.
            AppUtils.scanFile(getApplicationContext(), new File(path), file -> openPreview(path, file));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            final File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
            if (!directory.exists()) {
                directory.mkdirs();
            }
            String filename = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".png";
            outputPath = directory.getPath() + File.separator + filename;
            // Views are drawn on the main thread only, so the canvas is captured here and written
            // out in doInBackground. The bitmap matches the target view's current size. A zero
            // width or height makes createBitmap throw; bitmap then stays null and doInBackground
            // returns null.
            try {
                bitmap = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
                target.draw(new Canvas(bitmap));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Opens the preview only if the written file exists; otherwise it shows an error toast.
         * The result code 1001 comes back through onActivityResult.
         */
        private void openPreview(String path, File file) {
            File outputFile = new File(path);
            if (!outputFile.exists()) {
                Toast.makeText(getApplicationContext(), R.string.main_invalid_link, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent previewIntent = new Intent(MainActivity.this, PreviewActivity.class);
            previewIntent.putExtra("image_path", path);
            startActivityForResult(previewIntent, 1001);
            AdsManager.showInterstitialOnNext(MainActivity.this);
        }
    }

    /**
     * A new instance is attached on each panel setup, so its fields start null.
     * onStartTrackingTouch fills the field that matches the selected sticker's type, and only
     * those fields are updated. Alpha is 255 - progress: progress 0 gives 255 (opaque), and 255
     * gives 0.
     */
    private class AlphaSeekListener implements SeekBar.OnSeekBarChangeListener {
        TextSticker textSticker = null;
        DrawableSticker drawableSticker = null;
        BitmapSticker bitmapSticker = null;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The fromUser check means the setProgress calls in this class's callers never change
            // a sticker, only a drag does.
            if (fromUser && textSticker != null) {
                textSticker.setAlpha(255 - progress);
                stickerView.invalidate();
            }
            if (fromUser && drawableSticker != null) {
                drawableSticker.setAlpha(255 - progress);
                stickerView.invalidate();
            }
            if (fromUser && bitmapSticker != null) {
                bitmapSticker.setAlpha(255 - progress);
                stickerView.invalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (stickerView.getCurrentSticker() != null && stickerView.getCurrentSticker() instanceof TextSticker) {
                textSticker = (TextSticker) stickerView.getCurrentSticker();
            }
            if (stickerView.getCurrentSticker() != null && stickerView.getCurrentSticker() instanceof DrawableSticker) {
                drawableSticker = (DrawableSticker) stickerView.getCurrentSticker();
            }
            if (stickerView.getCurrentSticker() != null && stickerView.getCurrentSticker() instanceof BitmapSticker) {
                bitmapSticker = (BitmapSticker) stickerView.getCurrentSticker();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Geen actie nodig
        }
    }

    /**
     * The sticker is read when the listener is constructed, so a later change of selection does
     * not redirect the bar. Progress 35 gives a stroke width of 3.5.
     */
    private class StrokeSeekListener implements SeekBar.OnSeekBarChangeListener {
        Sticker sticker = stickerView.getCurrentSticker();

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && sticker != null && sticker instanceof TextSticker) {
                ((TextSticker) sticker).setStrokeWidth(progress / 10f);
                stickerView.invalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Applies each picker color live: as the text color of a TextSticker or the tint of a
     * BitmapSticker. It redraws even when no sticker is selected.
     */
    private class ColorChangeListener implements ColorPickerView.OnColorChangedListener {
        @Override
        public void onColorChanged(final int color) {
            Sticker sticker = stickerView.getCurrentSticker();
            if (sticker instanceof TextSticker) {
                ((TextSticker) sticker).setTextColor(color);
            } else if (sticker instanceof BitmapSticker) {
                ((BitmapSticker) sticker).setTintColor(color);
            }
            stickerView.invalidate();
        }
    }

    /**
     * Drives the sub-tool sheet from sticker events: text stickers get all tools, and picture
     * stickers get only the palette and opacity.
     */
    private class StickerEventListener extends StickerEventAdapter {
        @Override
        public void onStickerDeleted(final Sticker sticker) {
        }

        @Override
        public void onStickerDoubleTapped(final Sticker sticker) {
            if (sticker instanceof TextSticker) {
                // Only text stickers open the edit dialog for this event.
                showTextDialog(false);
            }
        }

        @Override
        public void onStickerTouchedDown(final Sticker sticker) {
            // onStickerTouchedDown and onStickerAdded set up the panels identically. onStickerAdded
            // additionally skips one event while suppressed is true.
            if (sticker instanceof TextSticker) {
                TextSticker textSticker = (TextSticker) sticker;
                // The toggle icon shows the sticker's own stroke state, so the stroke button
                // starts in step with the sticker.
                if (textSticker.isStrokeEnabled()) {
                    strokeButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_on));
                } else {
                    strokeButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_off));
                }
                // Prepared for opacity while the bar itself is hidden below, so the opacity button
                // finds it ready.
                seekBar.setMax(255);
                seekBar.setProgress(255 - textSticker.getAlpha());
                seekBar.setOnSeekBarChangeListener(new AlphaSeekListener());
                // Syncs the align tag, which the align case in onClick reads to choose the next
                // alignment.
                switch (textSticker.getAlignment()) {
                    case ALIGN_NORMAL:
                        alignButton.setImageResource(R.drawable.alignment_tab_left);
                        alignButton.setTag("left");
                        break;
                    case ALIGN_CENTER:
                        alignButton.setImageResource(R.drawable.alignment_tab_center);
                        alignButton.setTag("center");
                        break;
                    case ALIGN_OPPOSITE:
                        alignButton.setImageResource(R.drawable.alignment_tab_right);
                        alignButton.setTag("right");
                        break;
                }
                strokeButton.setVisibility(View.VISIBLE);
                fontButton.setVisibility(View.VISIBLE);
                alignButton.setVisibility(View.VISIBLE);
                subRecycler.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.GONE);
                if (!(subRecycler.getAdapter() instanceof ColorPaletteAdapter)) {
                    subRecycler.setAdapter(colorPaletteAdapter);
                }
                titleText.setText(getResources().getString(R.string.home_txt_text_color_btn));
                // Expands the sheet only when it is collapsed, leaving any other state alone.
                if (secondSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    secondSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            } else if (sticker instanceof BitmapSticker) {
                seekBar.setMax(255);
                // The seek bar starts at 0, which the listener maps to 255, whatever the picture
                // sticker's current value is.
                seekBar.setProgress(0);
                seekBar.setOnSeekBarChangeListener(new AlphaSeekListener());
                // Stroke, font and align are hidden for pictures, leaving the palette and opacity.
                strokeButton.setVisibility(View.GONE);
                fontButton.setVisibility(View.GONE);
                alignButton.setVisibility(View.GONE);
                subRecycler.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.GONE);
                if (!(subRecycler.getAdapter() instanceof ColorPaletteAdapter)) {
                    subRecycler.setAdapter(colorPaletteAdapter);
                }
                titleText.setText(getResources().getString(R.string.home_txt_text_color_btn));
                if (secondSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    secondSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        }

        @Override
        public void onStickerAdded(final Sticker sticker) {
            // The first event after the default text is added is ignored
            if (suppressed) {
                suppressed = false;
                return;
            }
            // The panel setup below matches onStickerTouchedDown line for line, so a change to
            // either one needs the same change in the other.
            if (sticker instanceof TextSticker) {
                TextSticker textSticker = (TextSticker) sticker;
                if (textSticker.isStrokeEnabled()) {
                    strokeButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_on));
                } else {
                    strokeButton.setImageDrawable(getResources().getDrawable(R.drawable.toggle_off));
                }
                seekBar.setMax(255);
                seekBar.setProgress(255 - textSticker.getAlpha());
                seekBar.setOnSeekBarChangeListener(new AlphaSeekListener());
                switch (textSticker.getAlignment()) {
                    case ALIGN_NORMAL:
                        alignButton.setImageResource(R.drawable.alignment_tab_left);
                        alignButton.setTag("left");
                        break;
                    case ALIGN_CENTER:
                        alignButton.setImageResource(R.drawable.alignment_tab_center);
                        alignButton.setTag("center");
                        break;
                    case ALIGN_OPPOSITE:
                        alignButton.setImageResource(R.drawable.alignment_tab_right);
                        alignButton.setTag("right");
                        break;
                }
                strokeButton.setVisibility(View.VISIBLE);
                fontButton.setVisibility(View.VISIBLE);
                alignButton.setVisibility(View.VISIBLE);
                subRecycler.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.GONE);
                if (!(subRecycler.getAdapter() instanceof ColorPaletteAdapter)) {
                    subRecycler.setAdapter(colorPaletteAdapter);
                }
                titleText.setText(getResources().getString(R.string.home_txt_text_color_btn));
                if (secondSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    secondSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            } else if (sticker instanceof BitmapSticker) {
                seekBar.setMax(255);
                seekBar.setProgress(0);
                seekBar.setOnSeekBarChangeListener(new AlphaSeekListener());
                strokeButton.setVisibility(View.GONE);
                fontButton.setVisibility(View.GONE);
                alignButton.setVisibility(View.GONE);
                subRecycler.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.GONE);
                if (!(subRecycler.getAdapter() instanceof ColorPaletteAdapter)) {
                    subRecycler.setAdapter(colorPaletteAdapter);
                }
                titleText.setText(getResources().getString(R.string.home_txt_text_color_btn));
                if (secondSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    secondSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        }
    }
}
