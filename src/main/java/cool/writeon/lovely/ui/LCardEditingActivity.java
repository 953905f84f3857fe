/*
 * Runs the card editor: it opens the card named in the launching intent, puts its background image
 * under a WRKView handwriting layer, places a tappable photo placeholder over each image slot, and
 * saves the card when the activity pauses or the user leaves. The editor's tools sit in a stack of
 * sliding toolbars. The visibleToolbars list is the shared state behind that stack:
 * addToolbarToStack appends a toolbar and places it to the right of the previous one.
 * removeToolbars animates a range of the stack away and then runs a Callback, which usually opens
 * the next toolbar. The toolbar buttons switch the WRKView between smart, erase and readonly
 * modes. Image picking, alignment, sharing and save-and-exit each run in a separate task object
 * that receives this activity.
 */
package cool.writeon.lovely.ui;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnoro.Constants.EditMode;
import com.solnoro.Constants.PenType;
import com.solnoro.page.SvgPage;
import com.solnoro.ui.WRKView;

import cool.writeon.lovely.Constants;
import cool.writeon.lovely.LApp;
import cool.writeon.lovely.Preferences;
import cool.writeon.lovely.R;
import cool.writeon.lovely.image.BackgroundComposer;
import cool.writeon.lovely.image.DialogFragments;
import cool.writeon.lovely.image.ImageLoader;
import cool.writeon.lovely.image.Logger;
import cool.writeon.lovely.image.ShapeDrawables;
import cool.writeon.lovely.image.Utils;
import cool.writeon.lovely.template.Card;
import cool.writeon.lovely.ui.widget.ImageEditorView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Also acts as the click handler for the toolbar buttons through onClick, and as the card's source
 * of handwriting data through toSvgz.
 */
public class LCardEditingActivity extends BaseActivity implements View.OnClickListener, Card.WritingSource {
    FrameLayout editingContainer;
    private final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();
    private final TimeInterpolator accelerateInterpolator = new AccelerateInterpolator();
    BackgroundComposer cardHelper;
    ImageView imageView;
    /**
     * photoContainers, whiteCircles and photoViews are filled in step by initPageViews, so index i
     * in each list refers to card slot i.
     */
    ArrayList<FrameLayout> photoContainers;
    ArrayList<View> whiteCircles;
    ArrayList<ImageView> photoViews;
    WRKView handwritingView;
    /**
     * setupDocument sets this to a one-entry array holding the card's text color. setColorPalette
     * replaces it.
     */
    int[] paletteColors;
    ImageButton writingButton;
    ImageButton shareButton;
    ImageButton myCardsButton;
    BitmapDrawable bitmapDrawable;
    private ColorDrawable backgroundDrawable;
    /**
     * Starts at -1, the same value that saveSnapshot treats as "no slot".
     */
    int selectedIndex = -1;
    int orientation;
    Card card;
    /**
     * onActivityResult matches on this request code so it only handles results from
     * openImagePicker.
     */
    private static final int IMAGE_SOURCE_REQUEST = 100;
    private View selectedColorView;
    ImageButton penButton;
    ImageButton eraserButton;
    ImageButton readonlyButton;
    ImageButton strokeStyleButton;
    ImageButton undoButton;
    private ViewGroup redoToolbar;
    private ImageButton doneButton;
    private ImageButton redoButton;
    /**
     * The four initial values give the image view's starting transform for animateEntrance, which
     * then animates to scale 1 and translation 0.
     */
    int initialTranslationX;
    int initialTranslationY;
    float initialScaleX;
    float initialScaleY;
    private ViewGroup toolbarView;
    private ViewGroup editingToolbar;
    private ViewGroup previewToolbar;
    ViewGroup strokeStyleView;
    Button moreColorsButton;
    private ViewGroup penTypesContainer;
    private ViewGroup moreColorsContainer;
    /**
     * Mirrors the thickness most recently shown by updateThicknessIndicator, and is the value that
     * method positions the indicator from.
     */
    float strokeWidth;
    TextView thicknessIndicator;
    private ViewGroup imageToolbar;
    ImageEditorView backgroundView;
    /**
     * Posted by scheduleHideToolbar. Each post first removes a pending one, so only the latest
     * delay counts.
     */
    private Runnable hideToolbarTask = new HideRedoToolbarRunnable(this);

    WRKView.WRKViewGestureListener gestureListener = new EditModeListener(this);

    private View.OnTouchListener strokeTouchListener = new ResizeTouchListener(this);
    private View.OnLongClickListener undoLongClickListener = new EditorLongClickListener(this);
    /**
     * Defaults for the stroke-style layout sizes. getStrokeStyleView overwrites all five with
     * screen-size-specific values before it builds the view, and updateThicknessIndicator reads
     * the same values back.
     */
    int indicatorBaseMargin = Utils.dpToPx(LApp.getInstance(), 40);
    int thicknessStep = Utils.dpToPx(LApp.getInstance(), 38);
    private int indicatorSize = Utils.dpToPx(LApp.getInstance(), 40);
    private int colorButtonSize = Utils.dpToPx(LApp.getInstance(), 44);
    private int colorButtonPadding = Utils.dpToPx(LApp.getInstance(), 4);
    /**
     * Holds the seven fixed color buttons built in getStrokeStyleView, in top-to-bottom order.
     * setColorPalette recolors them by index.
     */
    ArrayList<ImageView> colorViews = new ArrayList<>();
    /**
     * Whichever color button carries this color in its tag is marked selected when a palette is
     * applied or the more-colors grid opens.
     */
    int defaultColor = Color.BLACK;
    /**
     * Holds the toolbars in stacking order. Index 0 is the base toolbar, which closeTopToolbars
     * never removes. Each later entry sits to the right of the one before it.
     */
    ArrayList<View> visibleToolbars = new ArrayList<>();
    /**
     * screenWidth and screenHeight stay -1 until addToolbarToStack first needs them and reads the
     * display size.
     */
    int screenHeight = -1;
    int screenWidth = -1;

    private void showEditingToolbar() {
        // When the stack is empty, removeToolbars gets the range 0..-1, rejects it, and runs the
        // callback at once. So the editing toolbar appears with no removal animation in that case.
        hideAllToolbars(new ShowEditingToolbarCallback(this));
    }

    private void reloadToolbars() {
        hideAllToolbars(new ShowPreviewToolbarCallback(this));
    }

    /**
     * Creates one 70dp frame per card slot inside the handwriting view. Each frame holds a photo
     * icon, a label and a white circle that animates away. The frames get a size but no margins
     * here; the TransformListener registered at the end receives the same frame size.
     */
    public void initPageViews() {
        photoContainers = new ArrayList<>();
        whiteCircles = new ArrayList<>();
        photoViews = new ArrayList<>();
        int buttonFrameSize = Utils.dpToPx(this, 70);
        int smallCircleSize = Utils.dpToPx(this, 44);

        PhotoClickListener clickListener = new PhotoClickListener(this);
        // position the containers for the card images
        int nextChildIndex = handwritingView.getChildCount();
        int smallCircleMargin = Utils.dpToPx(this, 3);

        for (int i = 0; i < card.getSlotCount(); i++) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(buttonFrameSize, buttonFrameSize);
            FrameLayout container = new FrameLayout(this);
            handwritingView.addView(container, nextChildIndex++, params);
            // All frames share one PhotoClickListener, so the slot index stored in the tag is what
            // tells the frames apart.
            container.setTag(i);
            container.setOnClickListener(clickListener);
            // At this point i always equals the list size, so add(i, ...) appends, and the three
            // lists stay aligned by slot.
            photoContainers.add(i, container);

            // initialize the small circles
            ImageView smallView = new ImageView(this);
            smallView.setClickable(false);
            // A slot that already has an image shows the edit icon. An empty slot shows the plain
            // photo icon.
            smallView.setBackgroundResource(card.hasImage(i) ? R.drawable.edit_photo : R.drawable.photo);
            smallView.setPadding(smallCircleMargin, smallCircleMargin, smallCircleMargin, smallCircleMargin);
            smallView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // position the small circles
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(smallCircleSize, smallCircleSize);
            frameLayoutParams.gravity = Gravity.CENTER;
            container.addView(smallView, frameLayoutParams);
            photoViews.add(i, smallView);
            TextView word = new TextView(this);
            word.setText(R.string.photo);
            word.setTextColor(Color.WHITE);
            word.setTextSize(10);
            container.addView(word, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            ImageView whiteImg = new ImageView(this);
            whiteImg.setClickable(false);
            whiteImg.setBackgroundResource(R.drawable.white_circle);

            // position the white circle
            FrameLayout.LayoutParams whiteParams = new FrameLayout.LayoutParams(buttonFrameSize, buttonFrameSize);
            whiteParams.gravity = Gravity.CENTER;
            // Inserting at index 0 draws the white circle behind the icon and the label.
            container.addView(whiteImg, 0, whiteParams);
            whiteCircles.add(i, whiteImg);

            // animate the circle to disappear
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_and_fade_out);
            // FadeOutListener receives the circle itself, so the animation's end handling can act
            // on that specific view.
            animation.setAnimationListener(new FadeOutListener(this, whiteImg));
            whiteImg.startAnimation(animation);
        }
        handwritingView.addWRKViewRenderingInformationListener(new TransformListener(this, buttonFrameSize));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes, and any result other than RESULT_OK (such as a
        // cancelled picker), are ignored.
        if (requestCode != IMAGE_SOURCE_REQUEST || resultCode != RESULT_OK) {
            return;
        }
        try {
            // ImageFromIntentTask gets the picker's result intent. An exception thrown while
            // starting it is printed rather than passed to the framework.
            new ImageFromIntentTask(this, data).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so leaving always goes through the save-and-finish task rather than
        // the default finish.
        openMyCards();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_bt_pen:
                onPenClick(v);
                break;
            case R.id.toolbar_bt_eraser:
                onEraserClick(v);
                break;
            case R.id.toolbar_bt_stroke_style:
                onStrokeStyleClick(v);
                break;
            case R.id.toolbar_bt_undo:
                handwritingView.undo();
                // Undo and redo both mark the card dirty, so the next save writes the changed
                // handwriting.
                card.setDirty(true);
                // After an undo there is something to redo, so the redo toolbar slides in next to
                // the undo button.
                if (handwritingView.canRedo()) {
                    showRedoToolbar();
                }
                updateUndoRedoState();
                break;
            case R.id.toolbar_bt_writing:
                onWritingClick(v);
                break;
            case R.id.toolbar_bt_share:
                onShareClick(v);
                break;
            case R.id.toolbar_bt_open_my_cards:
                openMyCards();
                break;
            case R.id.toolbar_bt_redo:
                handwritingView.redo();
                card.setDirty(true);
                // Each redo restarts the 3 second countdown that hides the redo toolbar.
                scheduleHideToolbar(3000);
                updateUndoRedoState();
                break;
            case R.id.toolbar_bt_readonly:
                onReadonlyClick(v);
                break;
            default:
                break;
        }
    }

    private void setEditModeSmart() {
        handwritingView.setEditMode(EditMode.WRKEditModeSmart);
    }

    private void setEditModeReadonly() {
        handwritingView.setEditMode(EditMode.WRKEditModeReadonly);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_editing);

        editingContainer = (FrameLayout) findViewById(R.id.card_editing_container);

        // Opens the card named by the "cardName" extra and registers this activity as its writing
        // source before anything else reads from it.
        final String cardName = getIntent().getStringExtra("cardName");
        card = new Card().open(cardName);
        card.setWritingSource(this);
        // Any non-null "ForceSaving" extra marks the card dirty even though nothing has been
        // edited yet.
        if (getIntent().getStringExtra("ForceSaving") != null) {
            card.setDirty(true);
        }
        // The background drawable is kept in a field so animateEntrance can fade its alpha in.
        backgroundDrawable = new ColorDrawable(getResources().getColor(R.color.editing_view_background_color));
        Utils.setBackground(editingContainer, backgroundDrawable);
        imageView = (ImageView) editingContainer.findViewById(R.id.imv);
        cardHelper = new BackgroundComposer(card);

        handwritingView = (WRKView) findViewById(R.id.wrk_view);
        // The ImageEditorView is bound to the card and becomes the WRKView's background layer.
        // beginAlignment and setupDocument load images into it later.
        backgroundView = new ImageEditorView(this, null, card);
        handwritingView.setBackgroundView(backgroundView);

        ViewTreeObserver viewTreeObserver = handwritingView.getViewTreeObserver();
        // The pre-draw listener is only added on a fresh launch. When the activity is recreated
        // from saved state, it is not registered.
        if (savedInstanceState == null) {
            viewTreeObserver.addOnPreDrawListener(new EditorPreDrawListener(this));
        }
    }

    private void resetToolbars() {
        // Clears the whole stack, then the callback shows the image manipulation toolbar.
        hideAllToolbars(new ShowImageToolbarCallback(this));
    }

    /**
     * Inflated once and cached. Only buttons nested one level down, inside row ViewGroups, get the
     * state colors and the shared ToolbarClickListener. Direct children that are not groups are
     * left unstyled and without a listener.
     */
    final View getImageManipulationToolbar() {
        if (imageToolbar == null) {
            imageToolbar = (ViewGroup) getLayoutInflater().inflate(R.layout.toolbar_image_manipulation, editingContainer, false);
            ToolbarClickListener listener = new ToolbarClickListener(this);
            // the buttons are grouped in rows inside the toolbar
            for (int i = 0; i < imageToolbar.getChildCount(); i++) {
                View child = imageToolbar.getChildAt(i);
                if (child instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) child;
                    for (int j = 0; j < group.getChildCount(); j++) {
                        View button = group.getChildAt(j);
                        ShapeDrawables.applyStateColorsToView(button, -1310674, Color.WHITE, true);
                        button.setOnClickListener(listener);
                    }
                }
            }
        }
        return imageToolbar;
    }

    /**
     * Writes the width to both the view and the card, so the choice survives a save, then redraws
     * the stroke-style icon.
     */
    final void applyStrokeWidth(float width) {
        handwritingView.setStrokeWidth(width);
        card.setStrokeWidth(width);
        updateStrokeIcon();
    }

    /**
     * Shows the thickness with one decimal. Locale.US keeps the dot as the decimal separator, so 9
     * shows as "9.0".
     */
    final void updateThicknessIndicator(float thickness, boolean scroll) {
        strokeWidth = thickness;
        thicknessIndicator.setText(String.format(Locale.US, "%.1f", thickness));
        if (scroll) {
            // The indicator's top margin maps widths 2..16 linearly onto a track from padding to
            // measuredHeight - (base + step/2). For example, with base 40, step 38 and height 400
            // (at density 1): padding = 21, and the track length is 400 - 59 - 21 = 320. A width
            // of 9 then gives 320 × 0.5 + 21 = 181.
            int padding = (int) (indicatorBaseMargin - thicknessStep / 2.0F);
            // map the stroke width (2 to 16) onto the thickness scale
            int maxMargin = (int) ((strokeStyleView.getMeasuredHeight() -
                    (int) (indicatorBaseMargin  + thicknessStep / 2.0F)  - padding) *
                    ((strokeWidth - 2.0F) / 14.0F) + padding);

            // Widths below 2 would give a margin above the track's start, so they are pinned at
            // padding. Larger widths are not pinned here.
            int topMargin = Math.max(maxMargin, padding);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thicknessIndicator.getLayoutParams();
            layoutParams.topMargin = topMargin;
            thicknessIndicator.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onPause() {
        if (card != null) {
            // The card is saved before super.onPause. The null check covers a pause that happens
            // before onCreate has assigned the card.
            saveCardState();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The image loader cache is emptied each time the activity returns to the foreground.
        ImageLoader.getInstance().clearCache();
    }

    final void applyStrokeColor(int strokeColor) {
        handwritingView.setStrokeColor(strokeColor);
        card.setStrokeColor(strokeColor);
        updateStrokeIcon();
    }

    /**
     * Removes the toolbars at stack indices start through end, inclusive, with a 500 ms animation
     * played on the container. The callback is handed to that animation. When the range is
     * invalid, the callback runs at once. For example, with only the base toolbar shown,
     * closeTopToolbars asks for 1..0 and goes straight to the callback.
     */
    private void removeToolbars(int start, int end, final Callback callback) {
        if (end <= visibleToolbars.size() && start >= 0 && start <= end) {
            Animation animation = new ToolbarRemoveAnimation(this,
                    start, end, callback);
            animation.setDuration(500);
            editingContainer.startAnimation(animation);
        }
        else if (callback != null) {
            callback.onFinished();
        }
    }

    private void scheduleHideToolbar(long delay) {
        // Removing before posting restarts the countdown instead of queuing a second hide.
        uiHandler.removeCallbacks(hideToolbarTask);
        uiHandler.postDelayed(hideToolbarTask, delay);
    }

    /**
     * Called with the card's background image. The image is placed at a zero offset, and the saved
     * handwriting is loaded into the WRKView. When the card has no handwriting yet, an empty
     * SvgPage is used.
     */
    final void setupDocument(Bitmap matchingImage) {
        backgroundView.setBackgroundImage(matchingImage, new PointF());
        // initialize the handwriting page
        SvgPage page = handwritingView.loadHandwritingFromData(card.loadWriting());
        if (page == null) {
            page = new SvgPage();
        }
        // The page takes the background image's pixel size, so strokes line up with the image.
        // With no image, the page keeps the size it was loaded or created with.
        if (matchingImage != null) {
            page.setWidth(matchingImage.getWidth());
            page.setHeight(matchingImage.getHeight());
        }

        Logger.info(LCardEditingActivity.class.getSimpleName(), "Document Width = " + page.getWidth() + " Height = " + page.getHeight());

        handwritingView.setDocument(page);
        // The pen color, width and type come from the card, so the last settings used on this card
        // are restored.
        handwritingView.setStrokeColor(card.getStrokeColor());
        handwritingView.setStrokeWidth(card.getStrokeWidth());
        handwritingView.setStrokeBrushType(card.getPenType());
        handwritingView.addWRKViewGestureListener(gestureListener);
        // Shifts the document right by the toolbar width, so the side toolbar does not cover its
        // left edge.
        handwritingView.setDocumentOffsetLeft((int) getResources().getDimension(R.dimen.toolbar_width));
        initPageViews();

        // The editor opens read-only. Large screens show the full tool toolbar as the base; other
        // screens show the preview toolbar with its writing, share and my-cards buttons.
        setEditModeReadonly();
        addToolbarToStack(Utils.isLargeScreen(getApplicationContext()) ? getToolbarView() : getPreviewToolbar(), null, true);
        updateUndoRedoState();

        paletteColors = new int[] { card.getTextColor() };
        strokeWidth = card.getStrokeWidth();
    }

    final void saveSnapshot(Bitmap resultImage, Matrix matrix, float resultAngle, int currentIndex) {
        // An index of -1 means no slot is targeted, and the snapshot is discarded. Otherwise the
        // image, matrix and angle are stored in that card slot, and the thumbnail refresh is
        // posted to the UI handler.
        if (currentIndex != -1) {
            card.setImage(resultImage, currentIndex);
            card.setTransform(matrix, currentIndex);
            card.setRotateAngle(resultAngle, currentIndex);
            uiHandler.post(new UpdateThumbnailRunnable(this, currentIndex, resultImage));
        }
    }

    /**
     * Hides every slot frame while the background is being aligned. The image is loaded with its
     * matrix and angle, the WRKView enters align mode, and the toolbar stack is swapped for the
     * image toolbar. finishAlignment reverses these steps.
     */
    final void beginAlignment(Bitmap background, Matrix matrix, float rotateAngle, PointF scale) {
        for (View container : photoContainers) {
            container.setVisibility(View.GONE);
        }
        backgroundView.setBackgroundImage(background, new PointF());
        backgroundView.applyTransform(matrix, rotateAngle);
        handwritingView.beginAlignBackground();
        resetToolbars();
    }

    final void onDoneClick(View v) {
        // return to readonly mode
        setEditModeReadonly();

        // on small screens, reload the toolbars
        if (!Utils.isLargeScreen(this)) {
            // On large screens the tool toolbar stays as the base. Small screens swap the editing
            // toolbar back to the preview toolbar.
            reloadToolbars();
        }
    }

    /**
     * Appends a toolbar to the stack. Its left edge is the right edge of the current top toolbar
     * (0 for the first one). Its top edge follows the anchor's on-screen y position, moved up if
     * needed so the toolbar fits above the bottom of the screen.
     */
    final void addToolbarToStack(View toolbar, View anchor, boolean animated) {
        // get the location on screen of the anchor view
        int[] location = new int[2];
        if (anchor != null) {
            anchor.getLocationOnScreen(location);
        } else {
            location[0] = 0;
            location[1] = 0;
        }
        int x = 0;
        int y = location[1];
        // the new toolbar is placed right of the last visible one
        if (visibleToolbars.size() > 0) {
            View lastView = visibleToolbars.get(visibleToolbars.size() - 1);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lastView.getLayoutParams();
            // The toolbar's x comes from the previous toolbar's leftMargin plus its measured
            // width. So the stack only lines up once earlier toolbars have been laid out.
            x = params.leftMargin + lastView.getWidth();
        }

        // if the height or width of the main window was not computed yet, compute it
        if (screenHeight == -1) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        }
        int maxWidth = screenWidth;
        int maxHeight = screenHeight;
        // The usable height is the screen height minus the status bar.
        maxHeight -= Utils.getStatusBarHeight(this);

        // measure the height of the toolbar taking into account the screen height
        toolbar.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
        int height = toolbar.getMeasuredHeight();
        height = Math.min(height, maxHeight);
        // if the toolbar is outside the upper border
        if (y < 0) {
            y = -y;
        }
        // if the toolbar is outside the lower border
        else if (y + height > maxHeight) {
            y = maxHeight - (height + y);
        } else {
            y = 0;
        }
        y += location[1];
        // just in case
        if (y < 0) {
            y = 0;
        }
        // position the new toolbar at the specified location
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(toolbar.getLayoutParams());
        params.leftMargin = x;
        params.topMargin = y;
        visibleToolbars.add(toolbar);
        // Removing the toolbar first lets a toolbar that is already a child be re-added on top of
        // the drawing order, without an "already has a parent" error.
        editingContainer.removeView(toolbar);
        editingContainer.addView(toolbar, editingContainer.getChildCount(), params);
        // if it's a smartphone, bring the preview or editing toolbar to front
        if (Utils.isLargeScreen(this)) {
            // The base toolbar is raised above the newly added one, so new toolbars appear beneath
            // it as they slide out.
            getToolbarView().bringToFront();
        } else {
            if (getPreviewToolbar().getVisibility() == View.VISIBLE) {
                getPreviewToolbar().bringToFront();
            }
            if (getEditingToolbar().getVisibility() == View.VISIBLE) {
                getEditingToolbar().bringToFront();
            }
        }
        // set the alpha of the background color based on the number of visible toolbars
        toolbar.setBackgroundColor(Color.argb((int) (255.0f * (1.0f - visibleToolbars.size() * 0.2f)), 44, 62, 80));
        // The toolbar starts fully transparent. ToolbarSlideInAnimation receives its params and
        // target x.
        toolbar.setAlpha(0.0f);
        // if animation is required
        if (animated) {
            Animation animation = new ToolbarSlideInAnimation(this, params,
                    x, toolbar);
            animation.setDuration(500);
            toolbar.startAnimation(animation);
        }
    }

    final void showSelectedPenType(View view, PenType selectedBrush) {
        // After the brush changes, everything above the base toolbar is closed, including the pen
        // types toolbar.
        setBrushType(selectedBrush);

        // close the top toolbars
        closeTopToolbars(null);
    }

    private void setBrushType(PenType selectedBrush) {
        // Fountain is the fallback icon, so the fountain type and any type not listed in the
        // switch both show it.
        int iconResource = R.drawable.brush_type_fountain;

        handwritingView.setStrokeBrushType(selectedBrush);
        card.setPenType(selectedBrush);

        switch (selectedBrush) {
            case WRKPenTypeCalligraphy:
                iconResource = R.drawable.brush_type_calligraphy;
                break;
            case WRKPenTypeWetBrush:
                iconResource = R.drawable.brush_type_wet_brush;
                break;
            case WRKPenTypeBallPoint:
                iconResource = R.drawable.brush_type_ballpoint;
                break;
            case WRKPenTypeNoStyle:
                iconResource = R.drawable.brush_type_no_style;
                break;
        }
        penButton.setImageResource(iconResource);
        // State colors are applied again because setImageResource replaced the button's image.
        ShapeDrawables.applyStateColorsToView(penButton, -1310674, Color.WHITE, true);
        updateStrokeIcon();
    }

    private void hideAllToolbars(Callback callback) {
        // The range covers every entry. With an empty stack, this just runs the callback.
        removeToolbars(0, visibleToolbars.size() - 1, callback);
    }

    /**
     * Button i shows palette entry i when there is one, and otherwise Constants.PALETTE[i]. So
     * PALETTE must have an entry for every button index beyond the palette's length. With the
     * one-entry palette from setupDocument, button 0 shows the card's text color and buttons 1 to
     * 6 come from PALETTE.
     */
    final void setColorPalette(int[] colors) {
        paletteColors = colors;
        // refresh the dynamic palette colors
        for (int i = 0; i < colorViews.size(); i++) {
            ImageView view = colorViews.get(i);
            int chosenColor = i < paletteColors.length ? paletteColors[i] : Constants.PALETTE[i];
            view.setImageDrawable(ShapeDrawables.createStateDrawable(chosenColor,
                    chosenColor, Color.WHITE, 1, 0, colorButtonPadding, 0));
            if (chosenColor == defaultColor) {
                selectColorView(view);
            }
            // The tag holds the color that the ColorClickListener reads when the button is tapped.
            view.setTag(chosenColor);
        }
    }

    /**
     * Toggles the more-colors grid. Closing it removes stack index 2 and everything above, which
     * keeps the base toolbar and the stroke-style toolbar at indices 0 and 1. DeselectCallback
     * then receives the button once that removal is done.
     */
    final void onMoreColorsClick(View v) {
        if (v.isSelected()) {
            if (visibleToolbars.contains(getMoreColorsToolbar())) {
                removeToolbars(2, visibleToolbars.size() - 1, new DeselectCallback(this, v));
            }
        } else {
            v.setSelected(true);
            // The grid is anchored to the stroke-style view. Its height is also taken from that
            // view, so the stroke-style toolbar must already be laid out.
            addToolbarToStack(getMoreColorsToolbar(), strokeStyleView, true);
            for (int i = 0; i < moreColorsContainer.getChildCount(); i++) {
                View colorView = moreColorsContainer.getChildAt(i);
                // Grid tiles without a tag are skipped. Every tile built by getMoreColorsToolbar
                // is tagged with its color.
                if (colorView.getTag() != null && ((Integer)colorView.getTag()).intValue() == defaultColor) {
                    // if it's default color, select it
                    selectColorView(colorView);
                }
            }
        }
    }

    final void closeTopToolbars(Callback callback) {
        // we must leave one toolbar visible so close from second to last
        // to first
        removeToolbars(1, visibleToolbars.size() - 1, callback);
    }

    /**
     * Keeps exactly one color view selected by clearing the previous one. The first call has
     * nothing to clear.
     */
    final void selectColorView(View v) {
        if (selectedColorView != null) {
            // mark the color not selected
            selectedColorView.setSelected(false);
        }
        // mark the color selected
        v.setSelected(true);
        selectedColorView = v;
    }

    /**
     * A tap on an unselected pen switches to smart mode. A tap on the already selected pen toggles
     * the pen types toolbar: if another toolbar is open above the base, that one is closed first,
     * and ShowPenTypesCallback opens the pen types toolbar afterwards.
     */
    private void onPenClick(View v) {
        if (!v.isSelected()) {
            selectPenTool();
        } else {
            if (visibleToolbars.contains(getPenTypesToolbar())) {
                // close the visible toolbars
                closeTopToolbars(null);
            } else {
                // if there are visible toolbars
                if (visibleToolbars.size() > 1) {
                    closeTopToolbars(new ShowPenTypesCallback(this, v));
                } else {
                    // open the pen types toolbar
                    addToolbarToStack(getPenTypesToolbar(), v, true);
                }
            }
        }
    }

    private void onWritingClick(View v) {
        // Switches to smart mode and replaces the whole stack with the editing toolbar.
        setEditModeSmart();
        showEditingToolbar();
    }

    /**
     * A tap on the eraser while it is already selected does nothing. Otherwise the eraser becomes
     * the only selected tool, the view switches to erase mode, and any toolbar above the base is
     * closed.
     */
    private void onEraserClick(View v) {
        // if the eraser is not selected
        if (!eraserButton.isSelected()) {
            // if the pen is selected, deselect it and select the eraser
            if (penButton.isSelected()) {
                penButton.setSelected(false);
            }
            // if the readonly is selected, deselect it and select the eraser
            if (readonlyButton != null && readonlyButton.isSelected()) {
                readonlyButton.setSelected(false);
            }
            if (eraserButton != null) {
                eraserButton.setSelected(true);
            }
            // put the handwritingView in erase mode
            handwritingView.setEditMode(EditMode.WRKEditModeErase);
            // close the visible toolbars
            closeTopToolbars(null);
        }
    }

    private void onShareClick(View v) {
        // If any slot still lacks an image, an alert is shown instead of sharing, and its button
        // action is handled by EmptyEditCallback. Only a card with every slot filled reaches
        // ShareTask.
        if (card.countEmptyImages() > 0) {
            DialogFragments.AlertDialogFragment dialog =
                    new DialogFragments.AlertDialogFragment(
                            R.string.incomplete_card, R.string.incomplete_card_msg, R.string.dismiss, -1,
                            new EmptyEditCallback(this));
            dialog.show(getSupportFragmentManager(), "INCOMPLETE_CARD_DIALOG");
        } else {
            new ShareTask(this).execute();
        }
    }

    /**
     * Makes readonly the only selected tool, closes the upper toolbars, and stops drawing.
     * getToolbarView calls this to set its initial state.
     */
    private void onReadonlyClick(View v) {
        // if the pen is selected, deselect it and select the readonly radio button
        if (penButton != null) {
            penButton.setSelected(false);
        }
        // if the eraser is selected, deselect it and select the readonly radio button
        if (eraserButton != null) {
            eraserButton.setSelected(false);
        }
        readonlyButton.setSelected(true);
        // close any opened toolbar
        closeTopToolbars(null);
        // put the handwritingView in readonly mode
        handwritingView.setEditMode(EditMode.WRKEditModeReadonly);
    }

    /**
     * In both branches the toolbars above the base are closed. Only when the stroke-style button
     * was not selected does ShowStrokeStyleCallback run afterwards to open the stroke-style
     * toolbar.
     */
    private void onStrokeStyleClick(View v) {
        // if the stroke style button is not selected
        if (!strokeStyleButton.isSelected()) {
            closeTopToolbars(new ShowStrokeStyleCallback(this, v));
        } else {
            // close all the toolbars
            closeTopToolbars(null);
        }
    }

    final void cancelAlignment(View v) {
        // ImageEditTask runs to cancel the alignment. An exception thrown while starting it is
        // printed and otherwise ignored.
        try {
            new ImageEditTask(this).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built once, and used as the base toolbar on large screens. The button fields it fills are
     * the same ones getEditingToolbar and getPreviewToolbar assign, so whichever builder ran last
     * owns penButton, undoButton and the other shared buttons.
     */
    final View getToolbarView() {
        if (toolbarView == null) {
            toolbarView = (ViewGroup) getLayoutInflater().inflate(R.layout.toolbar_view, editingContainer, false);
            Utils.blockTouches(toolbarView);

            penButton = (ImageButton) toolbarView.findViewById(R.id.toolbar_bt_pen);
            ShapeDrawables.applyStateColorsToView(penButton, -1310674, Color.WHITE, true);
            penButton.setOnClickListener(this);
            eraserButton = (ImageButton) toolbarView.findViewById(R.id.toolbar_bt_eraser);
            ShapeDrawables.applyStateColors(eraserButton, -1310674, Color.WHITE);
            eraserButton.setOnClickListener(this);
            readonlyButton = (ImageButton) toolbarView.findViewById(R.id.toolbar_bt_readonly);
            ShapeDrawables.applyStateColors(readonlyButton, -1310674, Color.WHITE);
            readonlyButton.setOnClickListener(this);
            strokeStyleButton = (ImageButton) toolbarView.findViewById(R.id.toolbar_bt_stroke_style);
            ShapeDrawables.applyStateColors(strokeStyleButton, -1310674, Color.WHITE);
            strokeStyleButton.setOnClickListener(this);
            undoButton = (ImageButton) toolbarView.findViewById(R.id.toolbar_bt_undo);
            ShapeDrawables.applyStateColors(undoButton, -1310674, Color.WHITE);
            undoButton.setOnClickListener(this);
            undoButton.setOnLongClickListener(undoLongClickListener);
            shareButton = (ImageButton) toolbarView.findViewById(R.id.toolbar_bt_share);
            ShapeDrawables.applyStateColors(shareButton, -1310674, Color.WHITE);
            shareButton.setOnClickListener(this);
            myCardsButton = (ImageButton) toolbarView.findViewById(R.id.toolbar_bt_open_my_cards);
            myCardsButton.setOnClickListener(this);
            ShapeDrawables.applyStateColors(myCardsButton, -1310674, Color.WHITE);
            // update the stroke icon
            updateStrokeIcon();
            // default readonly
            onReadonlyClick(readonlyButton);
        }

        return toolbarView;
    }

    /**
     * Adds the redo toolbar next to the undo button only if it is not already in the stack. Every
     * call, including repeated undos, restarts the 3 second auto-hide.
     */
    final void showRedoToolbar() {
        if (redoToolbar == null) {
            redoToolbar = (ViewGroup) getLayoutInflater().inflate(R.layout.toolbar_redo_view, editingContainer, false);
            Utils.blockTouches(redoToolbar);

            redoButton = (ImageButton) redoToolbar.findViewById(R.id.toolbar_bt_redo);
            ShapeDrawables.applyStateColors(redoButton, -1310674, Color.WHITE);
            redoButton.setOnClickListener(this);
        }

        if (!visibleToolbars.contains(redoToolbar)) {
            addToolbarToStack(redoToolbar, undoButton, true);
            updateUndoRedoState();
        }
        scheduleHideToolbar(3000);
    }

    final void updateUndoRedoState() {
        if (undoButton != null) {
            // Both buttons are created lazily, hence the null checks. DISABLED_ALPHA is on a 0 to
            // 255 scale, so it is divided by 255 to give the 0 to 1 float that setAlpha expects.
            undoButton.setAlpha(handwritingView.canUndo() ? 1.0f : (float)Constants.DISABLED_ALPHA / 255);
        }
        if (redoButton != null) {
            redoButton.setAlpha(handwritingView.canRedo() ? 1.0f : (float)Constants.DISABLED_ALPHA / 255);
        }
    }

    final void hideRedoToolbar() {
        // This closes every toolbar above the base, not only the redo toolbar.
        if (visibleToolbars.contains(redoToolbar)) {
            closeTopToolbars(null);
        }
    }

    /**
     * Built once, but the undo alpha is refreshed on every call, because the cached toolbar may be
     * shown again after the history has changed. The Done button gets a DoneClickListener instead
     * of going through onClick.
     */
    final ViewGroup getEditingToolbar() {
        if (editingToolbar == null) {
            editingToolbar = (ViewGroup) getLayoutInflater().inflate(R.layout.toolbar_card_editing_view, editingContainer, false);
            Utils.blockTouches(editingToolbar);

            penButton = (ImageButton) editingToolbar.findViewById(R.id.toolbar_bt_pen);
            ShapeDrawables.applyStateColors(penButton, -1310674, Color.WHITE);
            penButton.setOnClickListener(this);
            eraserButton = (ImageButton) editingToolbar.findViewById(R.id.toolbar_bt_eraser);
            ShapeDrawables.applyStateColors(eraserButton, -1310674, Color.WHITE);
            eraserButton.setOnClickListener(this);

            strokeStyleButton = (ImageButton) editingToolbar.findViewById(R.id.toolbar_bt_stroke_style);
            ShapeDrawables.applyStateColors(strokeStyleButton, -1310674, Color.WHITE);
            strokeStyleButton.setOnClickListener(this);
            undoButton = (ImageButton) editingToolbar.findViewById(R.id.toolbar_bt_undo);
            ShapeDrawables.applyStateColors(undoButton, -1310674, Color.WHITE);
            undoButton.setOnClickListener(this);
            undoButton.setOnLongClickListener(undoLongClickListener);

            doneButton = (ImageButton) editingToolbar.findViewById(R.id.toolbar_bt_done);
            ShapeDrawables.applyStateColors(doneButton, -1310674, Color.WHITE);
            doneButton.setOnClickListener(new DoneClickListener(this));
        }
        updateUndoRedoState();

        return editingToolbar;
    }

    /**
     * Built once. It carries only the writing, share and my-cards buttons, and its writing button
     * leads into the editing toolbar.
     */
    final ViewGroup getPreviewToolbar() {
        if (previewToolbar == null) {
            previewToolbar = (ViewGroup) getLayoutInflater().inflate(R.layout.toolbar_card_preview_view, editingContainer, false);
            Utils.blockTouches(previewToolbar);

            writingButton = (ImageButton) previewToolbar.findViewById(R.id.toolbar_bt_writing);
            ShapeDrawables.applyStateColors(writingButton, -1310674, Color.WHITE);
            writingButton.setOnClickListener(this);

            shareButton = (ImageButton) previewToolbar.findViewById(R.id.toolbar_bt_share);
            ShapeDrawables.applyStateColors(shareButton, -1310674, Color.WHITE);
            shareButton.setOnClickListener(this);

            myCardsButton = (ImageButton) previewToolbar.findViewById(R.id.toolbar_bt_open_my_cards);
            myCardsButton.setOnClickListener(this);
            ShapeDrawables.applyStateColors(myCardsButton, -1310674, Color.WHITE);
        }

        return previewToolbar;
    }

    final View getStrokeStyleView() {
        if (strokeStyleView == null) {
            // These sizes also drive updateThicknessIndicator, so the tick layout and the
            // indicator's scroll mapping use the same values.
            if (Utils.isLargeScreen(this)) {
                indicatorBaseMargin = Utils.dpToPx(LApp.getInstance(), 40);
                thicknessStep = Utils.dpToPx(LApp.getInstance(), 38);
                indicatorSize = Utils.dpToPx(LApp.getInstance(), 40);
                colorButtonSize = Utils.dpToPx(LApp.getInstance(), 44);
                colorButtonPadding = Utils.dpToPx(LApp.getInstance(), 4);
            }
            else {
                indicatorBaseMargin = Utils.dpToPx(LApp.getInstance(), 35);
                thicknessStep = Utils.dpToPx(LApp.getInstance(), 37);
                indicatorSize = Utils.dpToPx(LApp.getInstance(), 40);
                colorButtonSize = Utils.dpToPx(LApp.getInstance(), 40);
                colorButtonPadding = Utils.dpToPx(LApp.getInstance(), 4);
            }
            // initialize the view
            strokeStyleView = (ViewGroup) getLayoutInflater().inflate(R.layout.toolbar_stroke_style, editingContainer, false);
            Utils.blockTouches(strokeStyleView);
            // initialize the indicators
            FrameLayout thicknessContainer = (FrameLayout) strokeStyleView.findViewById(R.id.thickness_container);
            // Nine 1dp tick lines, alternating 20dp and 30dp wide, sit one thicknessStep apart
            // starting at indicatorBaseMargin. The bottom margin on the last tick leaves the same
            // gap below the scale as above it.
            for (int i = 0; i < 9; i++) {
                View view = new View(this);
                view.setBackgroundColor(0x88FFFFFF);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(i % 2 == 0 ?
                        Utils.dpToPx(this, 20) : Utils.dpToPx(this, 30), Utils.dpToPx(this, 1));
                params.gravity = Gravity.CENTER_HORIZONTAL;
                params.topMargin = indicatorBaseMargin + thicknessStep * i;
                if (i == 8) {
                    params.bottomMargin = indicatorBaseMargin;
                }
                thicknessContainer.addView(view, params);
            }

            // initialize the thickness indicator
            thicknessIndicator = new TextView(this);
            thicknessIndicator.setBackgroundResource(R.drawable.thickness_indicator);

            thicknessIndicator.setGravity(Gravity.CENTER);
            thicknessIndicator.setTextSize(Utils.isLargeScreen(this) ? 12 : 11);
            thicknessIndicator.setTextColor(getResources().getColorStateList(R.color.text_color_state_normal_black));
            ShapeDrawables.applyStateColors(thicknessIndicator, -1310674, Color.WHITE, false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(indicatorSize, indicatorSize);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // The indicator starts one indicatorSize from the top. Its real position is set later
            // by updateThicknessIndicator when it scrolls.
            params.topMargin = indicatorSize;
            thicknessContainer.addView(thicknessIndicator, params);

            // Touches anywhere on the thickness column go to the ResizeTouchListener.
            thicknessContainer.setOnTouchListener(strokeTouchListener);

            // initialize the static color buttons
            ColorClickListener listener = new ColorClickListener(this);
            FrameLayout colorContainer = (FrameLayout) strokeStyleView.findViewById(R.id.color_container);
            int defaultOffset = Utils.dpToPx(this, 20);
            // Seven color buttons stacked with no gaps, starting 20dp from the top. They start
            // blank: setColorPalette colors and tags them through colorViews.
            for (int i = 0; i < 7; i++) {
                ImageView view = new ImageView(this);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.setOnClickListener(listener);
                FrameLayout.LayoutParams colorParams = new FrameLayout.LayoutParams(colorButtonSize, colorButtonSize);
                colorParams.gravity = Gravity.CENTER_HORIZONTAL;
                colorParams.topMargin = colorButtonSize * i + defaultOffset;
                view.setPadding(colorButtonPadding, colorButtonPadding, colorButtonPadding, colorButtonPadding);
                colorContainer.addView(view, colorParams);
                colorViews.add(i, view);
            }

            moreColorsButton = new Button(this);
            moreColorsButton.setText(R.string.more);
            moreColorsButton.setSingleLine();
            moreColorsButton.setTextSize(Utils.isLargeScreen(this) ? 12 : 11);
            int padding = Utils.dpToPx(this, Utils.isLargeScreen(this) ? 3 : 0);
            moreColorsButton.setPadding(padding, padding, padding, padding);
            moreColorsButton.setTextColor(getResources().getColorStateList(R.color.text_color_normal_state_white));
            moreColorsButton.setGravity(Gravity.CENTER);
            moreColorsButton.setBackgroundResource(R.drawable.toolbar_button_bg);
            moreColorsButton.setOnClickListener(new MoreColorsClickListener(this));
            FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    Utils.dpToPx(this, Utils.isLargeScreen(this) ? 30 : 25));
            buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
            // The More button sits 1.45 × 20dp below the top plus seven button heights. For
            // example, at density 1 on a large screen: 29 + 44 × 7 = 337 px.
            int offset = (int) (defaultOffset * 1.45F);
            buttonParams.topMargin = offset + colorButtonSize * 7;
            buttonParams.bottomMargin = defaultOffset;
            buttonParams.leftMargin = Utils.dpToPx(this, Utils.isLargeScreen(this) ? 6 : 3);
            buttonParams.rightMargin = Utils.dpToPx(this, Utils.isLargeScreen(this) ? 6 : 3);
            colorContainer.addView(moreColorsButton, buttonParams);
            Utils.blockTouches(colorContainer);
        }

        return strokeStyleView;
    }

    private View getMoreColorsToolbar() {
        if (moreColorsContainer == null) {
            moreColorsContainer = new FrameLayout(this);
            Utils.blockTouches(moreColorsContainer);
            // initialize the color matrix
            int parentsHeight = getStrokeStyleView().getHeight();
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, parentsHeight);
            moreColorsContainer.setLayoutParams(params);
            int padding = Utils.dpToPx(this, 10);
            int paddingRight = Utils.dpToPx(this, 20);
            moreColorsContainer.setPadding(padding, padding, paddingRight, padding);

            ColorMatrixClickListener listener = new ColorMatrixClickListener(this);
            // 13 rows of 5 colors: 12 hue rows and one gray row
            int buttonSize = (int) Math.floor((parentsHeight - Utils.dpToPx(this, 40)) / 13);
            Logger.info(LCardEditingActivity.class.getSimpleName(), String.format(Locale.US, "getMoreColorsToolbar buttonSize %d parentsHeight %d", buttonSize, parentsHeight));
            float[] hsv = { 0, 0, 0 };
            for (int y = 0; y < 13; y++) {
                for (int x = 0; x < 5; x++) {
                    ImageView colorButton = new ImageView(this);
                    colorButton.setScaleType(ImageView.ScaleType.FIT_XY);
                    colorButton.setOnClickListener(listener);
                    int color;
                    if (y == 12) {
                        // In the gray row, luminance steps from white to black as 255 × (1 - x/4),
                        // which gives 255, 191, 127, 63 and 0.
                        int luminance = (int) (255 * (1.0f - ((float)x / (5 - 1))));
                        color = Color.rgb(luminance, luminance, luminance);
                    } else {
                        // Rows 0 to 11 step the hue fraction by 1/12. Within a row, saturation and
                        // value both fall as 1 - x/10, from 1.0 in column 0 down to 0.6 in column
                        // 4.
                        hsv[0] = (float) y / 12;
                        hsv[1] = 1.0f - ((float) x / 5) / 2;
                        hsv[2] = 1.0f - ((float) x / 5) / 2;
                        color = Utils.hsvToColor(hsv);
                    }
                    FrameLayout.LayoutParams colorParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
                    colorParams.gravity = Gravity.NO_GRAVITY;
                    // Each tile is offset by half a cell, so the grid starts half a button in from
                    // the container's padding.
                    colorParams.leftMargin = (int) (buttonSize * (x + 0.5f));
                    colorParams.topMargin = (int) (buttonSize * (y + 0.5f));
                    colorButton.setImageDrawable(ShapeDrawables.createStateDrawable(color, color,
                            Color.WHITE, 1, 0, (int)(colorButtonPadding / 2.0f), 0));
                    moreColorsContainer.addView(colorButton, colorParams);
                    colorButton.setScaleType(ImageView.ScaleType.FIT_XY);
                    colorButton.setOnClickListener(listener);
                    colorButton.setTag(color);
                }
            }
        }

        return moreColorsContainer;
    }

    /**
     * Built once. Every direct child is styled and shares one PenTypeClickListener.
     */
    final View getPenTypesToolbar() {
        if (penTypesContainer == null) {
            penTypesContainer = (ViewGroup) getLayoutInflater().inflate(R.layout.toolbar_pen_types, editingContainer, false);
            PenTypeClickListener listener = new PenTypeClickListener(this);
            for (int i = 0; i < penTypesContainer.getChildCount(); i++) {
                View view = penTypesContainer.getChildAt(i);
                ShapeDrawables.applyStateColorsToView(view, -1310674, Color.WHITE, true);
                view.setOnClickListener(listener);
            }
            Utils.blockTouches(penTypesContainer);
        }

        return penTypesContainer;
    }

    private void updateStrokeIcon() {
        // The width is halved only while the sample is drawn, then doubled back. Halving and
        // doubling a float by 2 round-trips exactly, so the view's width is unchanged afterwards.
        handwritingView.setStrokeWidth(handwritingView.getStrokeWidth() / 2.0f);
        // The sample is the toolbar item size minus 10dp, square.
        float height = getResources().getDimension(R.dimen.toolbar_item_size) - Utils.dpToPx(this, 10);
        strokeStyleButton.setImageDrawable(new BitmapDrawable(getResources(), handwritingView.sampleImageOfCurrentStyleWithSize(new PointF(height, height), Color.LTGRAY)));
        handwritingView.setStrokeWidth(handwritingView.getStrokeWidth() * 2.0f);
    }

    /**
     * Gives the card the WRKView's current handwriting data when the card asks for it.
     */
    @Override
    public byte[] toSvgz() {
        return handwritingView.getHandwritingData();
    }

    /**
     * withEndAction on the view animator needs API 16, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void animateEntrance() {
        // With the pivot at the top-left corner, the scale and the translation together move the
        // image from its starting rectangle into the full view.
        imageView.setPivotX(0);
        imageView.setPivotY(0);
        imageView.setScaleX(initialScaleX);
        imageView.setScaleY(initialScaleY);
        imageView.setTranslationX(initialTranslationX);
        imageView.setTranslationY(initialTranslationY);
        imageView.animate()
                .setDuration(500)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .translationX(0)
                .translationY(0)
                .setInterpolator(decelerateInterpolator)
                .withEndAction(new LoadImageRunnable(this));

        // Fades the container background in over the same 500 ms as the image animation.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofInt(backgroundDrawable, "alpha", 0, 255);
        alphaAnimator.setDuration(500);
        alphaAnimator.start();
    }

    final void openImagePicker() {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // EXTRA_LOCAL_ONLY asks the picker for content already on the device. The result comes
        // back through onActivityResult under IMAGE_SOURCE_REQUEST.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, IMAGE_SOURCE_REQUEST);
    }

    final void applyAlignment() {
        new TransformTask(this).execute();
    }

    /**
     * Undoes what beginAlignment did. The 600 ms delay before the slot frames fade back in is
     * longer than the 500 ms toolbar removal animation.
     */
    final void finishAlignment() {
        backgroundView.removeSelectedImage();
        handwritingView.endAlignBackground();
        hideToolbars();
        // fade in the image containers
        uiHandler.postDelayed(new FadeInViewsRunnable(this), 600);
    }

    final void hideToolbars() {
        hideAllToolbars(new ShowDefaultToolbarCallback(this));
    }

    final void saveCardState() {
        // Only a save that returns true goes on to reset the stored my-cards list position to 0
        // and to write a new thumbnail rendered from the handwriting and its background.
        if (card.save()) {
            Preferences.getInstance().setIntPreference("KEY_MY_CARDS_LAST_OPEN_POSITION", 0);
            Bitmap snapshot = handwritingView.getHandwritingImageWithBackground(true, 0.5f);
            card.saveThumbnail(snapshot);
        }
    }

    private void openMyCards() {
        new SaveAndFinishTask(this).execute();
    }

    /**
     * Selects the pen and switches to smart mode. The null checks cover buttons whose toolbar has
     * not been built yet.
     */
    private void selectPenTool() {
        if (penButton != null) {
            penButton.setSelected(true);
        }
        if (eraserButton != null) {
            eraserButton.setSelected(false);
        }
        if (readonlyButton != null) {
            readonlyButton.setSelected(false);
        }

        setEditModeSmart();
    }

    /**
     * Run after a toolbar removal finishes, or at once when removeToolbars has nothing to remove.
     * This is how the next toolbar is opened only after the previous ones are gone.
     */
    interface Callback {
        void onFinished();
    }

}
