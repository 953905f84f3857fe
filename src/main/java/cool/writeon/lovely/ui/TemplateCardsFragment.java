/*
 * Shows the template picker as two linked pagers: a category pager and a thumbnail pager for the
 * selected category's templates. After the view is laid out, a pre-draw listener starts a task
 * that loads the shared CardCatalog and installs the category adapter; selecting a category
 * rebuilds the thumbnail pager and restores its last position from preferences, while settling
 * scrolls pause the shared image loader. Both adapters read the catalog field directly, so they
 * work only between that load and onDestroyView, which clears it.
 */
package cool.writeon.lovely.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cool.writeon.lovely.Preferences;
import cool.writeon.lovely.R;
import cool.writeon.lovely.cards.CardCatalog;
import cool.writeon.lovely.image.ImageLoader;
import cool.writeon.lovely.image.Logger;
import cool.writeon.lovely.image.ShapeDrawables;
import cool.writeon.lovely.template.Category;
import cool.writeon.lovely.template.Template;
import cool.writeon.lovely.ui.widget.LThumbnailView;
import cool.writeon.lovely.ui.widget.PageScaleTransformer;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class TemplateCardsFragment extends Fragment implements OnClickListener {
	
	/**
	 * Posts the delayed ClearBusyRunnable after a category change.
	 */
	final Handler handler = new TemplateHandler(this);
	/**
	 * Set by LoadTemplateCategoriesTask and cleared in onDestroyView; the adapters must not be
	 * queried while it is null.
	 */
	CardCatalog categories;
	private ViewPager mainPager; 
	/**
	 * Package-private so LoadTemplateCategoriesTask can install the category adapter on it.
	 */
	ViewPager categoryPager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.template_cards_fragment, container, false);
		mainPager = (ViewPager) view.findViewById(R.id.viewpager);
		categoryPager = (ViewPager) view.findViewById(R.id.viewpager2);
		
		View closeView = view.findViewById(R.id.bt_close);
		closeView.setOnClickListener(this);
		
		ShapeDrawables.applyStateColors(closeView, 0xff44a3e8, 0xffffffff);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		// Both adapters are detached before the catalog they read is cleared.
		mainPager.setAdapter(null);
		categoryPager.setAdapter(null);
		
		categories = null;
		super.onDestroyView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mainPager.setPageMargin(0);
		// Unclipped children let the scale transformer draw neighbouring pages beyond the pager's
		// bounds; three pages on each side stay attached.
		mainPager.setClipChildren(false);
		mainPager.setOffscreenPageLimit(3);
		mainPager.setPageTransformer(false, new PageScaleTransformer());
		
		categoryPager.setPageMargin((int)getResources().getDimension(R.dimen.margin_large));
		categoryPager.setClipChildren(false);
		// Category pages within ten of the current one stay attached.
		categoryPager.setOffscreenPageLimit(10);
		categoryPager.setPageTransformer(false, new PageScaleTransformer());
		
		// Loading waits for the first pre-draw, when the view is laid out; the listener removes
		// itself and starts the catalog task.
		getView().getViewTreeObserver().addOnPreDrawListener(new TemplateCardsPreDrawListener(this));
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// The close button sends the host back to page 0; the host must be an LLovelyActivity.
		case R.id.bt_close:
			((LLovelyActivity)getActivity()).showPage(0);
			break;
		}
		
	}
	
	/**
	 * Category page showing the category's icon and name.
	 */
	@SuppressLint("ValidFragment")
	public static class CategoryItemFragment extends Fragment {
		
		private Category category;
		private int index;
		
		public CategoryItemFragment() {
			// rebuilt by the system after a rotation: no category; the activity then shows My Cards
		}
		
		public CategoryItemFragment(Category category, int index) {
			this.category = category;
			this.index = index;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.template_category_item, container, false);
			// A system-recreated instance has no category, so the bare layout is returned
			// unfilled.
			if (category == null) return view;
			ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail); 
			thumbnail.setImageResource(category.getIconResId());
			
			ShapeDrawables.applyStateColors(thumbnail, 0xffffffff, 0xffffffff);
			
			TextView title = (TextView) view.findViewById(R.id.tv_name);
			title.setText(category.getName());
			return view;
		}
	}
	
	/**
	 * Category adapter that is also the category pager's page listener, so a category change
	 * rebuilds the thumbnail pager.
	 */
	class CategoryPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
		public CategoryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// One fragment per catalog group, built with its index.
			Category category = categories.getGroup(position);
			return new CategoryItemFragment(category, position);
		}

		@Override
		public int getCount() {
			return categories.getGroupCount();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Selection goes into the catalog, which the thumbnail adapter reads for its count and
			// cards, and into preferences for the next load.
			categories.setSelectedIndex(position);
			Preferences.getInstance().setIntPreference(
					"KEY_LAST_SELECTED_CATEGORY_INDEX", position);
			
			// Detaching first makes the pager drop the previous category's thumbnail pages before
			// a fresh adapter supplies the new ones.
			mainPager.setAdapter(null);
			
			ThumbnailPagerAdapter adapter = new ThumbnailPagerAdapter(TemplateCardsFragment.this.getChildFragmentManager());
			mainPager.setAdapter(adapter);
			mainPager.setOnPageChangeListener(adapter);
			
			Preferences pref = Preferences.getInstance();
			// Restores this category's last thumbnail, saved by ThumbnailPagerAdapter under a key
			// ending in the category index, e.g. KEY_LAST_SELECTED_POSITION_ON_CATEGORY_3 for
			// index 3; Locale.US keeps the digits ASCII, and the default is the first template.
			position = pref.getIntPreference(
					String.format(Locale.US, 
							"KEY_LAST_SELECTED_POSITION_ON_CATEGORY_%d",
							position), 0);
			mainPager.setCurrentItem(position, true);
			
			// Loading stays paused through the switch; ClearBusyRunnable resumes it 400 ms later.
			ImageLoader.getInstance().setPaused(true);
			handler.postDelayed(new ClearBusyRunnable(this), 400);
			
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Only the settling phase pauses loading; dragging and idle both resume it.
			if (state == ViewPager.SCROLL_STATE_SETTLING)
				ImageLoader.getInstance().setPaused(true);
			else
				ImageLoader.getInstance().setPaused(false);
		}
	}
	/**
	 * Thumbnail page for one template; its position indexes the selected category's cards and is
	 * kept for rebinding and for the locked-template click.
	 */
	@SuppressLint("ValidFragment")
	public static class ThumbnailFragment extends Fragment {
		/**
		 * Null when rebuilt by the system, in which case onCreateView skips binding.
		 */
		Template card;
		int position;
		
		LThumbnailView thumbnail;
		private ImageView lockIcon;
		// enclosing fragment, reached from the thumbnail click listener
		final TemplateCardsFragment owner;
		public ThumbnailFragment() {
			this(null, null, 0); // rebuilt by the system after a rotation: no template; the activity then shows My Cards
		}
		public ThumbnailFragment(TemplateCardsFragment owner, Template card, int position) {
			super();
			this.owner = owner;
			this.card = card;
			this.position = position;
		}

		public int getPosition() {
			return position;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.card_thumbnail, container, false);
            thumbnail = (LThumbnailView) view.findViewById(R.id.card_thumbnail);
			lockIcon= (ImageView) view.findViewById(R.id.imv_lock);
			
			if (card != null) bindCard(card, true);
			
			return view;
		}
		
		/**
		 * Needs the views from onCreateView and a non-null card; when not forced it returns early
		 * if the same template instance is already bound, while a forced call always redoes the
		 * lock icon, image and listener.
		 */
		public void bindCard(Template card, boolean forceBind) {
			if(forceBind==false && card==this.card) return;
			
			this.card = card;
			
			if(this.card.isLocked()) {
				lockIcon.setVisibility(View.VISIBLE);
			} else {
				lockIcon.setVisibility(View.GONE);
			}
			
			Logger.info("LMyCardsFragment", "LTemplateFragment asset thumbnailPath = " + this.card.getPreviewPath());
			// The view gets the preview path, the default_preview drawable and a decoder that
			// reads this fragment's card and thumbnail size.
			thumbnail.setImage(this.card.getPreviewPath(), 
					getResources().getDrawable(R.drawable.default_preview), 
							new ThumbnailBitmapProvider(this));

			thumbnail.setOnClickListener(new ThumbnailClickListener(this));
		}

		@Override
		public void onDestroyView() {
			// Drops the template and the shown drawable when the view is destroyed.
			card = null;
			thumbnail.setImageDrawable(null);
			super.onDestroyView();
		}
		
	}
	
	/**
	 * Thumbnail adapter for the catalog's selected category; it also saves the current thumbnail
	 * position per category.
	 */
	private class ThumbnailPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
		public ThumbnailPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		/**
		 * Each query rebinds the fragment to the card now at its stored position; any exception,
		 * such as an out-of-range index, is ignored, and the base result keeps the page where it
		 * is.
		 */
		@Override
		public int getItemPosition(Object object) {
			if(object instanceof ThumbnailFragment) {
				try {
					ThumbnailFragment thumbFragment = (ThumbnailFragment)object;
					int index = thumbFragment.getPosition();
					thumbFragment.bindCard(
							categories.getCard(index), true);
				}
				catch(Exception e) {}
			}
			return super.getItemPosition(object);
		}
		
		@Override
		public Fragment getItem(int position) {
			Template card = categories.getCard(position);
			return new ThumbnailFragment(TemplateCardsFragment.this, card, position);
		}

		@Override
		public int getCount() {
			// Follows whatever category index the catalog currently holds.
			return categories.getSelectedCount();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Same key format that CategoryPagerAdapter.onPageSelected reads back.
			Preferences.getInstance().setIntPreference(String.format(Locale.US, "KEY_LAST_SELECTED_POSITION_ON_CATEGORY_%d", categories.getSelectedIndex()), position);
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			// Same pause rule as the category pager.
			if (state == ViewPager.SCROLL_STATE_SETTLING)
				ImageLoader.getInstance().setPaused(true);
			else
				ImageLoader.getInstance().setPaused(false);
		}
	}
	
	
	
	private static class TemplateHandler extends Handler {
		
		/**
		 * Held weakly so posted work does not keep a destroyed fragment alive; handleMessage
		 * returns once the fragment is gone.
		 */
		private final WeakReference<TemplateCardsFragment> fragmentRef;

		public TemplateHandler(TemplateCardsFragment fragment) {
			fragmentRef = new WeakReference<TemplateCardsFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			TemplateCardsFragment fragment = fragmentRef.get();
			if(fragment==null) return;
			
			
		}
	}
	
}
