/*
 * Shows a store screen with a list of card categories, a scrolling list of the chosen category's
 * card thumbnails, and a button that buys all categories at once with a computed saving. After the
 * first layout, a pre-draw listener starts LoadCategoriesTask, which builds the shared CardCatalog
 * and attaches both adapters, which read it through the categories field. Purchases travel over
 * the default EventBus: onClick posts a request and onEvent refreshes the adapters and prices. On
 * small screens, gestures slide the thumbnail list in and out.
 */
package cool.writeon.lovely.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cool.writeon.lovely.R;
import cool.writeon.lovely.billing.BillingEvents;
import cool.writeon.lovely.billing.BillingManager;
import cool.writeon.lovely.billing.util.ProductInfo;
import cool.writeon.lovely.cards.CardCatalog;
import cool.writeon.lovely.image.DialogFragments;
import cool.writeon.lovely.image.Logger;
import cool.writeon.lovely.image.ShapeDrawables;
import cool.writeon.lovely.image.Utils;
import cool.writeon.lovely.template.Category;
import cool.writeon.lovely.template.Template;
import cool.writeon.lovely.ui.widget.CalloutView;
import cool.writeon.lovely.ui.widget.LGestureView;
import cool.writeon.lovely.ui.widget.LThumbnailView;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class MultiCategoriesIapFragment extends Fragment implements View.OnClickListener {
    /**
     * These hold the category and card to preselect, set by newInstance; LoadCategoriesTask clicks
     * selectedCategory and scrolls to selectedCardIndex.
     */
    int selectedCategory;
    int selectedCardIndex;
    /**
     * Created and reloaded by LoadCategoriesTask on its background thread, this stays null until
     * then and is read by both adapters.
     */
    CardCatalog categories;
    RecyclerView thumbnailList;
    ListView categoryList;

    ThumbnailAdapter thumbnailAdapter;

    CategoryListAdapter categoryAdapter;

    private ViewGroup rootView;

    private FrameLayout mBuyAllContainer;

    private Button mBtPurchaseAllCategories;

    private TextView mTvTotalPrice;

    private View mTotalPriceStrokeThroughView;

    boolean isReady = true;

    /**
     * Built on the Looper of the constructing thread, it carries the delayed runnables that
     * LoadCategoriesTask posts; onDestroy removes them.
     */
    final Handler handler = new WeakFragmentHandler(this);

    int pendingCategory = -1;

    /**
     * Flipped when a slide starts, not when it ends, so a repeated show or hide in the same
     * direction returns false at once.
     */
    boolean cardListShown = false;

    /**
     * Draws the arrow callout pointing at the "buy all" button.
     */
    private View layoutPriceBubble(CalloutView calloutPrice, Point anchor) {
        // The arrow geometry comes from the anchor size. At 1x density an anchor of (130, 92)
        // gives tipX = 43 + 20 = 63, rightBottom = (63, 62) on normal screens (92 - 30) or (63,
        // 75) on large ones, and leftTop.y = rightBottom.y - 10.
        int width = anchor.x;
        int arrowSize = Utils.dpToPx(getActivity(), 14);
        int tipX = width / 3 + Utils.dpToPx(getActivity(), 20);
        Point leftBottom = new Point(width, Utils.dpToPx(getActivity(), 10));
        Point rightBottom = new Point(tipX, anchor.y - Utils.dpToPx(getActivity(), Utils.isLargeScreen(this
                .getActivity()) ? 17 : 30));
        Point rightTop = new Point(Utils.dpToPx(getActivity(), 60), Utils.dpToPx(getActivity(), 5));
        Point leftTop = new Point(Utils.dpToPx(getActivity(), 10), rightBottom.y - Utils.dpToPx(getActivity(), 10));

        calloutPrice.drawArrow(0xFFEC002E, anchor, arrowSize, Utils.dpToPx(getActivity(), 2), leftBottom,
                rightBottom, rightTop, leftTop);

        return calloutPrice;
    }

    /**
     * Draws the saving text in the callout at the given size and returns that same view.
     */
    private View layoutPercentBubble(CalloutView calloutPrice, String text, int size) {
        calloutPrice.drawBubbleText(0xFFFFFFFF, 0xFFEC002E, size, text);

        return calloutPrice;
    }

    public static MultiCategoriesIapFragment newInstance(int selectedCategory, int selectedCardIndex) {
        MultiCategoriesIapFragment fragment = new MultiCategoriesIapFragment();
        fragment.selectedCategory = selectedCategory;
        fragment.selectedCardIndex = selectedCardIndex;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.multi_categories_template_iap_fragment,
                container, false);

        categoryList = (ListView) rootView.findViewById(R.id.lv_categories);
        rootView.setOnTouchListener(new NoOpTouchListener(this));
        thumbnailList = (RecyclerView) rootView.findViewById(R.id.rcv_card_templates);

        thumbnailList.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        // The list is vertical; ThumbnailScrollListener pauses image loading while a fling
        // settles.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        thumbnailList.setLayoutManager(layoutManager);
        thumbnailList.setItemAnimator(new DefaultItemAnimator());
        thumbnailList.setOnScrollListener(new ThumbnailScrollListener(this));

        // The tap and swipe handlers that slide the thumbnail list are attached only on small
        // screens.
        if (Utils.isSmallScreen(getActivity())) {
            LGestureView gestureView = (LGestureView) rootView.findViewById(R.id.gesture_view);
            gestureView.addListener(new GestureCallback(this));
        }

        View btClose = rootView.findViewById(R.id.bt_close);
        ShapeDrawables.applyStateColorsToView(btClose, 0xFF44A3E8, 0xFF000000, true);
        btClose.setOnClickListener(this);

        mBuyAllContainer = (FrameLayout) rootView.findViewById(R.id.buy_all_container);
        mBtPurchaseAllCategories = (Button) rootView.findViewById(R.id
                .bt_purchase_all_categories);
        mBtPurchaseAllCategories.setOnClickListener(this);

        mTvTotalPrice = (TextView) rootView.findViewById(R.id.tv_total_price);
        mTotalPriceStrokeThroughView = rootView.findViewById(R.id.total_price_stroke_through_view);
        return rootView;
    }

    /**
     * Each call starts a new task, which replaces the catalog and both adapters.
     */
    public void loadCategories() {
        new LoadCategoriesTask(this).execute();
    }

    /**
     * @return true if the list was hidden and is now being slid in
     */
    public boolean showCardThumbnailList(final CardListCallback callback) {
        if (!cardListShown) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thumbnailList.getLayoutParams();
            // The list starts with its left edge at the root's right edge, fully off screen, and
            // SlideInAnimation gets the list width and this starting margin.
            layoutParams.setMargins(rootView.getMeasuredWidth(), 0, 0, 0);
            layoutParams.gravity = Gravity.NO_GRAVITY;
            Logger.info("LMultiCategoriesTemplateIAPFragment",
                    "showCardThumbnailList leftMargin " + rootView.getMeasuredWidth());
            thumbnailList.setVisibility(View.VISIBLE);
            Animation a = new SlideInAnimation(this, layoutParams,
                    callback,
                    thumbnailList.getMeasuredWidth(),
                    layoutParams.leftMargin);

            a.setDuration(500);
            thumbnailList.startAnimation(a);
            // When the list is already shown, the callback is not run and false is returned.
            cardListShown = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return true if the list was shown and is now being slid out
     */
    public boolean hideCardThumbnailList(final CardListCallback callback) {
        // When already hidden, the callback is dropped and false is returned.
        if (!cardListShown) {
            return false;
        } else {
            thumbnailList.setVisibility(View.VISIBLE);
            float maxWidth = thumbnailList.getMeasuredWidth();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) thumbnailList.getLayoutParams();
            int lastLeftMargin = layoutParams.leftMargin;
            Logger.info("LMultiCategoriesTemplateIAPFragment",
                    "hideCardThumbnailList lastLeftMargin " + lastLeftMargin);
            // SlideOutAnimation starts from the current left margin and the measured list width.
            Animation a = new SlideOutAnimation(this, callback, maxWidth, lastLeftMargin, layoutParams);
            a.setDuration(500);
            thumbnailList.startAnimation(a);
            cardListShown = false;
            return true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading waits for the first pre-draw, when views have the measured sizes that
        // ThumbnailAdapter and updatePrices read.
        ViewTreeObserver vto = getView().getViewTreeObserver();

        vto.addOnPreDrawListener(new PreDrawCardsListener(this));
    }

    /**
     * Holds the fragment only weakly. Runnables posted with postDelayed run through the Handler's
     * callback dispatch, not handleMessage, which only returns when the fragment is gone.
     */
    private static class WeakFragmentHandler extends Handler {
        private final WeakReference<MultiCategoriesIapFragment> fragmentRef;

        public WeakFragmentHandler(MultiCategoriesIapFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MultiCategoriesIapFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
        }
    }

    /**
     * Recomputes the bundle offer from BillingManager data: the sum of unowned category prices,
     * the bundle price, the purchased state, and the saving callouts.
     */
    private void updatePrices() {
        // Sum the prices of all categories not owned yet
        double totalPrice = 0;
        List<Category> categories = Category.getAll();
        for (Category category : categories) {
            String sku = category.getSku();
            ProductInfo productInfo = BillingManager.getInstance().getSkuDetails(sku);
            // Owned categories, and ones whose product details are not loaded, add nothing to the
            // total.
            if (!category.isEntitled() && productInfo != null) {
                totalPrice += productInfo.getPrice();

                Logger.info("LMultiCategoriesTemplateIAPFragment",
                        "calculateTotalPriceAndPercentSaved totalPrice " + totalPrice);
            }
        }

        // This fallback feeds only the percentage. When the bundle details are missing, the button
        // and total labels are left as they were and an error dialog is shown instead.
        double allCategoryPrice = 4.99f;
        ProductInfo allCategoriesSkuDetails = BillingManager.getInstance().getSkuDetails("all_categories");
        if (allCategoriesSkuDetails != null) {
            allCategoryPrice = allCategoriesSkuDetails.getPrice();
            mBtPurchaseAllCategories.setText(allCategoriesSkuDetails.getPriceText());


            try {
                // Takes the first character of the bundle price text as the currency sign, then
                // appends the total formatted in the device locale; "$4.99" with a total of 2.97
                // gives "$2.97".
                String total = String.format(Locale.US, "%s%s",
                        allCategoriesSkuDetails.getPriceText().substring(0, 1),
                        NumberFormat.getNumberInstance(Locale.getDefault()).format(totalPrice));
                mTvTotalPrice.setText(total);
            } catch (Exception e) {
                // If that formatting throws, the bare double is shown with no currency sign.
                mTvTotalPrice.setText("" + totalPrice);
            }
        } else {
            DialogFragments.AlertDialogFragment fragment = new DialogFragments.AlertDialogFragment(
                    R.string.error,
                    R.string.could_not_connect_to_google_play_store_please_remember_to_login,
                    R.string.ok,
                    -1,
                    new BackPressedCallback(this)
            );
            fragment.show(getFragmentManager(), "INFO");
        }

        // Once the bundle is owned, the button becomes a disabled label with no background; right
        // padding is zeroed and top padding is reused for the bottom.
        if (BillingManager.getInstance().isPurchased("all_categories")) {
            int paddingLeft = mBtPurchaseAllCategories.getPaddingLeft();
            int paddingTop = mBtPurchaseAllCategories.getPaddingTop();
            //justToHide the gradient or shape used in BT
            Utils.setBackground(mBtPurchaseAllCategories, new ColorDrawable(0));
            mBtPurchaseAllCategories.setText(R.string.purchased);
            mBtPurchaseAllCategories.setTextColor(0xFF000000);
            mBtPurchaseAllCategories.setPadding(paddingLeft, paddingTop, 0, paddingTop);
            mBtPurchaseAllCategories.setEnabled(false);
        }

        // Gives the percent saved by the bundle: unowned prices of 9.99 and a bundle of 4.99 give
        // 100 - 499 / 9.99 = 100 - 49.95 = 50.05, truncated to 50. A total of 0 yields infinity or
        // NaN, which casts to at most 0, so the else branch runs, as it does whenever the total is
        // below the bundle price.
        int allCategoriesPercentSaved = (int) (100 - 100 * allCategoryPrice / totalPrice);
        Logger.info("LMultiCategoriesTemplateIAPFragment",
                "calculateTotalPriceAndPercentSaved allCategoriesPercentSaved " + allCategoriesPercentSaved
                + " totalPrice " + totalPrice + " allCategoriesPrice " + allCategoryPrice);
        // Only a positive saving gets the strike-through and the two callouts.
        if (allCategoriesPercentSaved > 0) {
            int margin = Utils.dpToPx(getActivity(), 10);
            mTotalPriceStrokeThroughView.setVisibility(View.VISIBLE);
            // The strike-through line copies the measured width of the total price text, so this
            // relies on the views having been laid out.
            int totalWidth = mTvTotalPrice.getMeasuredWidth();
            mTotalPriceStrokeThroughView.getLayoutParams().width = totalWidth;
            mTotalPriceStrokeThroughView.requestLayout();

            Rect btPurchaseBounds = new Rect();
            mBtPurchaseAllCategories.getHitRect(btPurchaseBounds);
            Logger.info("LMultiCategoriesTemplateIAPFragment",
                    "calculateTotalPriceAndPercentSaved mBtPurchaseAllCategories left "
                    + mBtPurchaseAllCategories.getLeft() + " allCategoriesPercentSaved "
                    + allCategoriesPercentSaved + " btPurchaseBounds " + btPurchaseBounds);
            ViewGroup totalPriceContainer = (ViewGroup) mBuyAllContainer.findViewById(R.id
                    .total_price_container);
            int totalPriceHeight = totalPriceContainer.getMeasuredHeight();
            // Sets the square size of the percent bubble: the button's hit-rect height less a
            // third of the margin, so 48 px with a 10 px margin gives 48 - 3 = 45.
            int imagePriceSize = btPurchaseBounds.height() - margin / 3;
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(imagePriceSize,
                    imagePriceSize);
            CalloutView calloutPrice = new CalloutView(getActivity(), null);
            // Places the bubble one margin right of the button's left edge, and lower than its top
            // by the height of the total price container.
            flp.leftMargin = btPurchaseBounds.left + margin;
            flp.topMargin = btPurchaseBounds.top + totalPriceHeight;
            mBuyAllContainer.addView(calloutPrice, flp);
            calloutPrice.bringToFront();
            // A saving of 50 makes the bubble text end in "50%".
            layoutPercentBubble(calloutPrice, String.format(Locale.US, "SAVE###%d%%",
                    allCategoriesPercentSaved), imagePriceSize);

            // The arrow callout is 130 dp wide and five sevenths as tall (92 at 1x). It sits three
            // fifths of its width (78 at 1x) left of the button, level with the button's top.
            int imgWidth = Utils.dpToPx(getActivity(), 130);
            CalloutView calloutView = new CalloutView(getActivity(), null);
            FrameLayout.LayoutParams calloutParam = new FrameLayout.LayoutParams(imgWidth,
                    imgWidth * 5 / 7);
            calloutParam.leftMargin = btPurchaseBounds.left - imgWidth * 3 / 5;
            calloutParam.topMargin = btPurchaseBounds.top;
            mBuyAllContainer.addView(calloutView, calloutParam);
            mBuyAllContainer.bringChildToFront(calloutView);
            // Passes the callout's own size as the anchor, which layoutPriceBubble uses as the
            // arrow's bounding box.
            layoutPriceBubble(calloutView, new Point(imgWidth, imgWidth * 5 / 7));
        } else {
            // With no saving, the struck-out total is hidden and the purchase button shrinks to
            // its text width.
            ViewGroup totalPriceContainer = (ViewGroup) mBuyAllContainer.findViewById(R.id
                    .total_price_container);
            totalPriceContainer.setVisibility(View.GONE);
            mBtPurchaseAllCategories.setMinWidth(0);
            FrameLayout.LayoutParams layoutParams =
                    (FrameLayout.LayoutParams) mBtPurchaseAllCategories.getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            mBtPurchaseAllCategories.setLayoutParams(layoutParams);
            mTotalPriceStrokeThroughView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_close:
                ((LLovelyActivity) getActivity()).showPage(1);
                break;
            case R.id.bt_purchase_all_categories:
                // Only posts the request; whichever subscriber handles PurchaseRequest performs
                // the purchase, and the outcome returns through onEvent.
                de.greenrobot.event.EventBus.getDefault().post(new BillingEvents.PurchaseRequest("all_categories"));
                break;
        }
    }

    /**
     * EventBus calls this for each posted PurchaseResult while the fragment is registered, and it
     * refreshes whatever the outcome.
     */
    public void onEvent(BillingEvents.PurchaseResult result) {
        Logger.info("LMultiCategoriesTemplateIAPFragment", "Finished buy product " + result);
        refreshAfterPurchase();
    }

    /**
     * Needs both adapters, which only LoadCategoriesTask.onPostExecute creates, so it must not run
     * before loading finishes.
     */
    final void refreshAfterPurchase() {
        categoryAdapter.notifyDataSetChanged();
        thumbnailAdapter.notifyDataSetChanged();
        updatePrices();
    }

    interface CardListCallback {
        void onAction();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The guard stops a later onResume from registering the fragment twice; the registration
        // lasts until onDestroy.
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null); // the delayed first click and price refresh need the screen

        if (de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Caches the three row views once per inflated row; CategoryListAdapter stores it as the row's
     * tag.
     */
    public static class CategoryViewHolder {
        public final ImageView leftIcon;
        public final TextView title;
        public final Button purchaseButton;

        public CategoryViewHolder(View view) {
            leftIcon = (ImageView) view.findViewById(R.id.imv_left_icon);
            title = (TextView) view.findViewById(R.id.tv_title);
            purchaseButton = (Button) view.findViewById(R.id.bt_purchase);
        }
    }

    /**
     * Maps the shared catalog to category rows; being an inner class, it reads the fragment's
     * current categories field on each call.
     */
    public class CategoryListAdapter extends BaseAdapter {

        private final Context context;

        public CategoryListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return categories.getGroupCount();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null and getItemId always 0; LoadCategoriesTask passes that id to
            // performItemClick.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            View returnedView = convertView;
            // A recycled row is reused only if it carries a holder tag; otherwise a new row is
            // inflated and tagged.
            if (returnedView == null || returnedView.getTag() == null) {
                returnedView = getActivity().getLayoutInflater()
                        .inflate(R.layout.listview_category_item, viewGroup, false);
                returnedView.setTag(new CategoryViewHolder(returnedView));
            }

            Category category = categories.getGroup(position);
            CategoryViewHolder holder = (CategoryViewHolder) returnedView.getTag();

            holder.leftIcon.setImageResource(category.getIconResId());
            ShapeDrawables.applyStateColorsToView(holder.leftIcon, 0xFF000000, 0xFF000000, true);
            holder.title.setText(category.getName());
            // Both branches set the background, padding, enabled state and text, because a
            // recycled row may still carry the other state.
            if (category.isEntitled()) {
                //justToHide the gradient or shape used in BT
                Utils.setBackground(holder.purchaseButton, new ColorDrawable(0));
                holder.purchaseButton.setText(R.string.purchased);
                int paddingLeft = holder.purchaseButton.getPaddingLeft();
                int paddingTop = holder.purchaseButton.getPaddingTop();
                holder.purchaseButton.setPadding(paddingLeft, paddingTop, 0, paddingTop);
                holder.purchaseButton.setEnabled(false);
            } else {
                holder.purchaseButton.setBackgroundResource(R.drawable.purchase_button_bg_2);
                holder.purchaseButton.setEnabled(true);
                int paddingLeft = holder.purchaseButton.getPaddingLeft();
                int paddingTop = holder.purchaseButton.getPaddingTop();
                holder.purchaseButton.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
                ProductInfo skuDetails = BillingManager.getInstance().getSkuDetails(category.getSku());
                if (skuDetails != null) {
                    holder.purchaseButton.setText(skuDetails.getPriceText());
                } else {
                    // Fixed text shown while product details are not loaded.
                    holder.purchaseButton.setText("$0.99");
                }
            }

            // A new listener on each bind ties the button to this row's current category.
            holder.purchaseButton.setOnClickListener(new PurchaseClickListener(this, category));

            return returnedView;
        }
    }

    /**
     * Recycler adapter for the selected category's cards, sized once from the list's measured
     * width.
     */
    public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailViewHolder> {

        private final Context context;
        final MultiCategoriesIapFragment fragment = MultiCategoriesIapFragment.this;

        int thumbnailWidth;
        int thumbnailHeight;

        private int lastPosition = 0;

        public ThumbnailAdapter(Context context) {
            this.context = context;
            float ratioSmall = context.getResources().getDimension(R.dimen
                    .card_thumbnail_width_small) /
                    context.getResources().getDimension(R.dimen.card_thumbnail_height_small);

            // Width is the list's measured width minus margin_normal on both sides, so the adapter
            // must be built after layout; height keeps the small-thumbnail aspect ratio. A 400 px
            // list with 16 px margins gives 368, and a 2:3 ratio then gives 368 / (2/3) = 552.
            thumbnailWidth = (int) (thumbnailList.getMeasuredWidth() -
                    context.getResources().getDimension(R.dimen.margin_normal) * 2);
            thumbnailHeight = (int) (thumbnailWidth / ratioSmall);
        }

        @Override
        public int getItemCount() {
            // Positions here map to categories.getCard in bindThumbnail.
            return categories.getSelectedCount();
        }

        @Override
        public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
            return createThumbnailHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ThumbnailViewHolder holder, int position) {

            bindThumbnail(holder, position);
        }

        /**
         * Sizes the thumbnail view and starts loading the card preview into it.
         */
        public void bindThumbnail(ThumbnailViewHolder holder, int position) {

            Template template = categories.getCard(position);
            // Mutates the existing layout params in place, fixing every thumbnail to the size
            // computed in the constructor.
            FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams) holder.thumbnail.getLayoutParams();
            parms.width = thumbnailWidth;
            parms.height = thumbnailHeight;

            Logger.info("LMultiCategoriesTemplateIAPFragment",
                    "LTemplateFragment asset thumbnailPath = " + template.getPreviewPath());
            // Hands the preview path, the default_preview drawable and an
            // IapThumbnailBitmapProvider for this template to the thumbnail view.
            holder.thumbnail.setImage(
                    template.getPreviewPath(),
                    MultiCategoriesIapFragment.this.getResources().getDrawable(R.drawable.default_preview),
                    new IapThumbnailBitmapProvider(this, template)

            );
        }

        public ThumbnailViewHolder createThumbnailHolder(ViewGroup parent, int type) {
            View view = LayoutInflater.from(context).inflate(R.layout.card_thumbnail_2, parent, false);
            ThumbnailViewHolder viewHolder = new ThumbnailViewHolder(view);
            return viewHolder;
        }
    }

    /**
     * Looks up the thumbnail, lock icon and overlay once per inflated card_thumbnail_2 view.
     */
    public static class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        public final LThumbnailView thumbnail;
        public final View lockIcon;
        public final View overlay;

        public ThumbnailViewHolder(View view) {
            super(view);
            thumbnail = (LThumbnailView) view.findViewById(R.id.card_thumbnail);
            lockIcon = (View) view.findViewById(R.id.imv_lock);
            overlay = view.findViewById(R.id.view_overlay);
        }
    }
}
