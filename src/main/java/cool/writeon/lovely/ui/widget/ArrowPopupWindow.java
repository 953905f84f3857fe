/*
 * A PopupWindow base class that wraps added views in an inflated frame holding an arrow image. It
 * sizes itself by measuring against the current screen and places itself above, below, left or
 * right of an anchor view, with the arrow aimed at the anchor's centre. showRelativeTo does all
 * placement; showAsDropDown, showInDefaultPosition, showContentAt and refreshContent all route
 * into it. ContentFlipper calls refreshContent after each flip, so an open window is re-measured
 * and moved with update(). prepareWindow runs at the start of every placement, and with dismiss it
 * brackets each showing with EventBus ScaleHolder events: 0.5 on show, -1 on dismiss.
 */
package cool.writeon.lovely.ui.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import cool.writeon.lovely.Holders;
import cool.writeon.lovely.Preferences;
import cool.writeon.lovely.R;
import cool.writeon.lovely.image.Utils;

public abstract class ArrowPopupWindow extends PopupWindow implements View.OnTouchListener {
   private Context context;
   private View rootView;
   protected LinearLayout contentLayout;
   private float anchorX;
   private float anchorY;
   View anchorView;
   private WindowManager windowManager;
   private int screenWidth;
   private int screenHeight;
   /**
    * Saved by showRelativeTo, together with preferredSide and anchorView, so refreshContent can
    * repeat the same placement request.
    */
   private boolean sidePlacement;
   private ArrowPopupWindow.ArrowSide preferredSide;
   private LayoutInflater inflater;
   /**
    * When non-null, replaces the anchor's screen location, and the anchor rect shrinks to a
    * zero-size point there.
    */
   private PointF touchPoint = null;
   protected View animationTrigger;
   protected ImageView arrowView;
   private View contentView;
   /**
    * Vertical correction used only in side placement to pull the popup back on screen; reset to 0
    * on each side-placement pass.
    */
   private float edgeShift;
   /**
    * True from the first prepareWindow after a dismiss until the next dismiss, so the 0.5 scale
    * event is posted once per showing rather than on every refresh.
    */
   private boolean overlayShown = false;
   private boolean initialized = false;

   @SuppressLint({"InflateParams"})
   public ArrowPopupWindow(Context context) {
      super(context);
      this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      this.setTouchable(true);
      this.setOutsideTouchable(true);
      // Routes the window's touches through onTouch, which consumes only ACTION_OUTSIDE and
      // dismisses.
      this.setTouchInterceptor(this);
      this.setFocusable(true);
      this.setContext(context);
      this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      this.setInputMethodMode(INPUT_METHOD_FROM_FOCUSABLE);
      this.inflater = LayoutInflater.from(context);
      this.rootView = this.inflater.inflate(R.layout.base_popup, null, false);
      this.arrowView = (ImageView)this.rootView.findViewById(R.id.popup_arraw);
      this.animationTrigger = this.rootView.findViewById(R.id.popup_view_trigger_for_aniamtion);
      this.contentLayout = (LinearLayout)this.rootView.findViewById(R.id.popup_content);
      this.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
      // Calls super because the overridden setContentView appends to contentLayout instead; this
      // installs the whole frame (arrow, trigger and content) as the window's real content.
      super.setContentView(this.rootView);
   }

   public LayoutInflater getInflater() {
      return this.inflater;
   }

   private void updateScreenSize() {
      Display display = this.windowManager.getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      this.screenWidth = size.x;
      // The height excludes the status bar, so vertical fitting uses only the area below it: a
      // 1080x1920 display with a 72 px status bar gives 1080x1848.
      this.screenHeight = size.y - Utils.getStatusBarHeight(this.getContext());
   }

   public void setAnchorX(float anchorX) {
      this.anchorX = anchorX;
   }

   public void setContext(Context context) {
      this.context = context;
   }

   public void addContent(View view) {
      // Each call appends another wrap-content child; earlier children are never removed here.
      this.contentLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
   }

   // Places the popup above/below the anchor, or beside it for side placement, and points the arrow at the anchor.
   public void showRelativeTo(View popupView, View anchor, boolean sidePlacement, ArrowPopupWindow.ArrowSide preferredSide) {
      // If either view is null, no placement happens and the window is dismissed instead.
      if(popupView != null && anchor != null) {
         // Must come first: it refreshes the screen size that all bounds below use and makes the
         // arrow visible again before the side branch decides whether to hide it.
         this.prepareWindow();
         this.setAnchorView(anchor);
         this.sidePlacement = sidePlacement;
         this.preferredSide = preferredSide;
         int[] location = new int[2];
         if(this.touchPoint != null) {
            location[0] = (int)this.touchPoint.x;
            location[1] = (int)this.touchPoint.y;
         } else {
            anchor.getLocationOnScreen(location);
         }

         float margin = this.getContext().getResources().getDimension(R.dimen.margin_small) + 1.0F;
         float padding;
         // Extra padding applies only when the window is already open, i.e. on a refresh that
         // resizes through update().
         if(this.isShowing()) {
            padding = 2.0F * margin;
         } else {
            padding = 0.0F;
         }

         Rect anchorRect = new Rect(location[0], location[1], location[0] + (this.touchPoint == null?anchor.getWidth():0), location[1] + (this.touchPoint == null?anchor.getHeight():0));
         float anchorCenterX = (float)anchorRect.centerX();
         float anchorCenterY = (float)anchorRect.centerY();
         int anchorLeft = anchorRect.left;
         // On ties both flags come out false, so placement falls to the right side or below.
         boolean moreRoomRight = this.screenWidth - anchorRect.right > anchorLeft;
         boolean moreRoomAbove;
         if(anchorRect.top > this.screenHeight - anchorRect.bottom) {
            moreRoomAbove = true;
         } else {
            moreRoomAbove = false;
         }

         int gravity;
         int arrowRes;
         float popupWidth;
         float popupHeight;
         float popupX;
         float arrowMarginLeft;
         float arrowMarginTop;
         float popupY;
         // The vertical branch runs unless side placement was requested or the preferred side is
         // Left or Right.
         if(!sidePlacement && (preferredSide == null || preferredSide != ArrowPopupWindow.ArrowSide.Left && preferredSide != ArrowPopupWindow.ArrowSide.Right)) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(this.screenWidth, View.MeasureSpec.AT_MOST);
            // Height is limited to the room on the chosen side of the anchor centre. Above, the
            // expression reduces to centerY; below, it is screenHeight minus centerY (1848 - 600 =
            // 1248).
            int heightSpec = View.MeasureSpec.makeMeasureSpec(moreRoomAbove?this.screenHeight - (this.screenHeight - anchorRect.centerY()):this.screenHeight - anchorRect.centerY(), View.MeasureSpec.AT_MOST);
            popupView.measure(widthSpec, heightSpec);
            // Width and height are capped at the screen size minus one margin, so an oversized
            // view is clipped rather than pushing the window off screen.
            popupWidth = Math.min((float)popupView.getMeasuredWidth() + padding, (float)this.screenWidth - margin);
            popupHeight = Math.min(padding + (float)popupView.getMeasuredHeight(), (float)this.screenHeight - margin);
            this.arrowView.measure(widthSpec, heightSpec);
            float arrowWidth = (float)this.arrowView.getMeasuredWidth();
            float arrowHeight = (float)this.arrowView.getMeasuredHeight();
            float left = (float)anchorRect.centerX() - popupWidth / 2.0F;
            float overflow = left + popupWidth > (float)this.screenWidth?(float)this.screenWidth - (left + popupWidth):0.0F;
            // Centres on the anchor, then shifts right if the left edge is negative, or otherwise
            // shifts left by the overflow. Example: width 1080, centerX 1000, popup 400 gives left
            // 800 and right edge 1200, so overflow is -120 and popupX is 680.
            popupX = left + (left < 0.0F?-left:overflow);
            // Arrow offset from the popup's left edge so its middle sits under the anchor centre,
            // less 5 dp. With the numbers above and a 40 px arrow, this gives 1000 - 680 - 20 =
            // 300 px minus 5 dp.
            arrowMarginLeft = (float)anchorRect.centerX() - popupX - arrowWidth / 2.0F - Utils.dpToPx(this.getContext(), 5.0F);
            // The popup goes below only when below has at least as much room and Top is not
            // preferred; a Bottom preference does not override more room above.
            if(!moreRoomAbove && (preferredSide == null || preferredSide != ArrowPopupWindow.ArrowSide.Top)) {
               popupY = (float)anchorRect.bottom;
               gravity = Gravity.TOP;
               arrowRes = R.drawable.popover_arrow_up;
               this.setAnimationStyle(R.style.Animations_PopUpMenu_Bottom);
               arrowMarginTop = 0.0F;
            } else {
               popupY = (float)anchorRect.top - popupHeight;
               gravity = Gravity.BOTTOM;
               arrowRes = R.drawable.popover_arrow_down;
               this.setAnimationStyle(R.style.Animations_PopUpMenu_Top);
               // Above the anchor, the arrow sits at the popup's bottom edge.
               arrowMarginTop = popupHeight - arrowHeight;
            }
         } else {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(this.screenWidth, View.MeasureSpec.AT_MOST);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(this.screenHeight, View.MeasureSpec.AT_MOST);
            popupView.measure(widthSpec, heightSpec);
            popupWidth = Math.min((float)popupView.getMeasuredWidth() + padding, (float)this.screenWidth - margin);
            popupHeight = Math.min(padding + (float)popupView.getMeasuredHeight(), (float)this.screenHeight - margin);
            this.arrowView.measure(widthSpec, heightSpec);
            float arrowWidth = (float)this.arrowView.getMeasuredWidth();
            float arrowHeight = (float)this.arrowView.getMeasuredHeight();
            float top = (float)anchorRect.centerY() - popupHeight / 2.0F;
            this.edgeShift = 0.0F;
            if(top + popupHeight > (float)this.screenHeight) {
               // Example: screenHeight 1848, centerY 1700, height 600 gives top 1400 and bottom
               // 2000, so the shift is -152 and popupY is 1248.
               this.edgeShift = (float)this.screenHeight - (top + popupHeight);
            }

            if(top < 0.0F) {
               // Top overflow is checked last, so it replaces any bottom correction.
               this.edgeShift = -top;
            }

            popupY = top + this.edgeShift;
            if(popupY < Utils.dpToPx(this.getContext(), 12.0F)) {
               // Whatever the shift, the popup never starts less than 12 dp from the top.
               popupY = Utils.dpToPx(this.getContext(), 12.0F);
            }

            arrowMarginTop = (float)anchorRect.centerY() - popupY - arrowHeight / 2.0F;
            // If the arrow would land within 40 dp of the popup's top or bottom, it is hidden
            // rather than drawn near a corner.
            if(arrowMarginTop < Utils.dpToPx(this.getContext(), 40.0F) || arrowMarginTop > popupHeight - Utils.dpToPx(this.getContext(), 40.0F)) {
               this.arrowView.setVisibility(View.GONE);
            }

            // A Right preference forces the right side; otherwise the popup goes left whenever the
            // left has at least as much room.
            if(!moreRoomRight && (preferredSide == null || preferredSide != ArrowPopupWindow.ArrowSide.Right)) {
               popupX = (float)anchorRect.left - popupWidth;
               arrowMarginLeft = popupWidth - arrowWidth;
               gravity = Gravity.RIGHT;
               arrowRes = R.drawable.popover_arrow_right;
               this.setAnimationStyle(R.style.Animations_PopUpMenu_Left);
            } else {
               popupX = (float)anchorRect.right;
               arrowMarginLeft = 0.0F;
               gravity = Gravity.LEFT;
               arrowRes = R.drawable.popover_arrow_left;
               this.setAnimationStyle(R.style.Animations_PopUpMenu_Right);
            }
         }

         this.arrowView.setImageResource(arrowRes);
         FrameLayout.LayoutParams arrowParams = (FrameLayout.LayoutParams)this.arrowView.getLayoutParams();
         // The float margins are truncated to ints here and again when passed to update or
         // showAtLocation below.
         arrowParams.setMargins((int)arrowMarginLeft, (int)arrowMarginTop, 0, 0);
         arrowParams.gravity = gravity;
         this.arrowView.requestLayout();
         // These record the popup's computed top-left, not the anchor's position.
         this.setAnchorX(popupX);
         this.setAnchorY(popupY);
         if(this.isShowing()) {
            // An open window is moved and resized in place; otherwise it is shown with NO_GRAVITY,
            // which treats x and y as offsets from the top-left.
            this.update((int)popupX, (int)popupY, (int)popupWidth, (int)popupHeight);
         } else {
            this.showAtLocation(anchor, Gravity.NO_GRAVITY, (int)popupX, (int)popupY);
         }

         // prepareWindow hid this view, so it becomes visible again only once placement has
         // finished.
         this.animationTrigger.setVisibility(View.VISIBLE);
      } else {
         this.dismiss();
      }

   }

   public void showContentAt(View anchor, boolean sidePlacement, ArrowPopupWindow.ArrowSide preferredSide) {
      // Measures the whole inflated frame rather than a single child.
      this.showRelativeTo(this.rootView, anchor, sidePlacement, preferredSide);
   }

   public Context getContext() {
      return this.context;
   }

   public void setAnchorY(float anchorY) {
      this.anchorY = anchorY;
   }

   @Override
   public void showAsDropDown(View anchor) {
      // Drops PopupWindow's own drop-down positioning in favour of automatic above/below
      // placement.
      this.showInDefaultPosition(anchor);
   }

   public void showInDefaultPosition(View anchor) {
      this.showContentAt(anchor, false, null);
   }

   public void refreshContent(View popupView) {
      // Reuses the stored anchor and placement choices. If nothing was ever shown, anchorView is
      // null and this dismisses.
      this.showRelativeTo(popupView, this.anchorView, this.sidePlacement, this.preferredSide);
   }

   @TargetApi(Build.VERSION_CODES.KITKAT)
   public void prepareWindow() {
      this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
      this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
      this.updateScreenSize();
      this.animationTrigger.setVisibility(View.GONE);
      // Undoes any hiding by the previous side placement's arrow check.
      this.arrowView.setVisibility(View.VISIBLE);
      if(!this.overlayShown) {
         de.greenrobot.event.EventBus.getDefault().post(new Holders.ScaleHolder(0.5F));
         this.overlayShown = true;
      }

      if(Utils.hasKitKat() && Preferences.shouldHideSystemUi()) {
         try {
            // Applied only on KitKat or later and when the preference asks; a failure is printed
            // and showing continues.
            this.getContentView().setSystemUiVisibility(5894);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   public void setAnchorView(View anchorView) {
      this.anchorView = anchorView;
   }

   @Override
   public void dismiss() {
      // Posted even if the window was not showing; clearing the flag lets the next prepareWindow
      // post 0.5 again.
      de.greenrobot.event.EventBus.getDefault().post(new Holders.ScaleHolder(-1.0F));
      this.overlayShown = false;
      super.dismiss();
   }

   @Override
   @SuppressLint({"ClickableViewAccessibility"})
   public boolean onTouch(View v, MotionEvent event) {
      // Only ACTION_OUTSIDE is consumed; other events return false and reach the window normally.
      boolean res = event.getAction() == MotionEvent.ACTION_OUTSIDE;
      if(res) {
         this.dismiss();
      }

      return res;
   }

   @Override
   public void setContentView(View contentView) {
      // Appends to contentLayout instead of replacing the window content, so repeated calls stack
      // views; the field keeps only the last one.
      this.addContent(contentView);
      this.contentView = contentView;
   }

   public enum ArrowSide {
      Left,
      Top,
      Right,
      Bottom
   }

   public class ContentFlipper extends ViewFlipper {
      public ContentFlipper(Context context, AttributeSet attrs) {
         super(context, attrs);
      }

      @Override
      public boolean dispatchTouchEvent(MotionEvent ev) {
         // Touches go straight to the currently shown child, skipping the flipper's own dispatch,
         // and fall back to normal dispatch only when there is no child.
         boolean handled = this.getCurrentView() != null?this.getCurrentView().dispatchTouchEvent(ev):super.dispatchTouchEvent(ev);
         return handled;
      }

      @Override
      public void showNext() {
         super.showNext();
         // After a flip, the popup is re-measured against the new child and moved in place.
         ArrowPopupWindow.this.refreshContent(this.getCurrentView());
      }

      @Override
      public void showPrevious() {
         super.showPrevious();
         ArrowPopupWindow.this.refreshContent(this.getCurrentView());
      }
   }
}
