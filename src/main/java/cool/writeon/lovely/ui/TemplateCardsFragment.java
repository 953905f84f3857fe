package cool.writeon.lovely.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.q;
import android.support.v4.app.x;
import android.support.v4.view.ViewPager;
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
	
	final Handler handler = new TemplateHandler(this);
	CardCatalog categories;
	private ViewPager mainPager; 
	ViewPager thumbPager;
	
	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.template_cards_fragment, container, false);
		mainPager = (ViewPager) view.findViewById(R.id.viewpager);
		thumbPager = (ViewPager) view.findViewById(R.id.viewpager2);
		
		View closeView = view.findViewById(R.id.bt_close);
		closeView.setOnClickListener(this);
		
		ShapeDrawables.applyStateColors(closeView, 0xff44a3e8, 0xffffffff);
		return view;
	}
	
	@Override
	public void d() {
		mainPager.setAdapter(null);
		thumbPager.setAdapter(null);
		
		categories = null;
		super.d();
	}
	
	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);
		mainPager.setPageMargin(0);
		mainPager.setClipChildren(false);
		mainPager.setOffscreenPageLimit(3);
		mainPager.a(false, new PageScaleTransformer());
		
		thumbPager.setPageMargin((int)j().getDimension(R.dimen.margin_large));
		thumbPager.setClipChildren(false);
		thumbPager.setOffscreenPageLimit(10);
		thumbPager.a(false, new PageScaleTransformer());
		
		p().getViewTreeObserver().addOnPreDrawListener(new TemplateCardsPreDrawListener(this));
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.bt_close:
			((LLovelyActivity)i()).scheduleHideUi(0);
			break;
		}
		
	}
	
	@SuppressLint("ValidFragment")
	private class CategoryItemFragment extends Fragment {
		
		private Category category;
		private int index;
		
		public CategoryItemFragment(Category category, int index) {
			this.category = category;
			this.index = index;
		}
		
		@Override
		public View a(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.template_category_item, container, false);
			ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail); 
			thumbnail.setImageResource(category.getIconResId());
			
			ShapeDrawables.applyStateColors(thumbnail, 0xffffffff, 0xffffffff);
			
			TextView title = (TextView) view.findViewById(R.id.tv_name);
			title.setText(category.getName());
			return view;
		}
	}
	
	class CategoryPagerAdapter extends x implements ViewPager.f {
		public CategoryPagerAdapter(q fm) {
			super(fm);
		}

		@Override
		public Fragment a(int position) {
			Category category = categories.getGroup(position);
			return new CategoryItemFragment(category, position);
		}

		@Override
		public int b() {
			return categories.getGroupCount();
		}

		@Override
		public void a(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void a_(int position) {
			categories.setSelectedIndex(position);
			Preferences.getInstance().setIntPreference(
					"KEY_LAST_SELECTED_CATEGORY_INDEX", position);
			
			mainPager.setAdapter(null);
			
			ThumbnailPagerAdapter adapter = new ThumbnailPagerAdapter(TemplateCardsFragment.this.i().f());
			mainPager.setAdapter(adapter);
			mainPager.setOnPageChangeListener(adapter);
			
			Preferences pref = Preferences.getInstance();
			position = pref.getIntPreference(
					String.format(Locale.US, 
							"KEY_LAST_SELECTED_POSITION_ON_CATEGORY_%d",
							position), 0);
			mainPager.a(position, true);
			
			ImageLoader.getInstance().setPaused(true);
			handler.postDelayed(new ClearBusyRunnable(this), 400);
			
			
		}

		@Override
		public void c(int state) {
			// 2: settling
			if (state == 2)
				ImageLoader.getInstance().setPaused(true);
			else
				ImageLoader.getInstance().setPaused(false);
		}
	}
	@SuppressLint("ValidFragment")
	class ThumbnailFragment extends Fragment {
		Template card;
		int position;
		
		LThumbnailView thumbnail;
		private ImageView lockIcon;
		// enclosing fragment, reached from the thumbnail click listener
		final TemplateCardsFragment owner = TemplateCardsFragment.this;
		public ThumbnailFragment(Template card, int position) {
			super();
			this.card = card;
			this.position = position;
		}

		public int getPosition() {
			return position;
		}
		
		@Override
		public View a(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.card_thumbnail, container, false);
            thumbnail = (LThumbnailView) view.findViewById(R.id.card_thumbnail);
			lockIcon= (ImageView) view.findViewById(R.id.imv_lock);
			
			bindCard(card, true);
			
			return view;
		}
		
		public void bindCard(Template card, boolean forceBind) {
			if(forceBind==false && card==this.card) return;
			
			this.card = card;
			
			if(this.card.isLocked()) {
				lockIcon.setVisibility(View.VISIBLE);
			} else {
				lockIcon.setVisibility(View.GONE);
			}
			
			Logger.info("LMyCardsFragment", "LTemplateFragment asset thumbnailPath = " + this.card.getPreviewPath());
			thumbnail.setImage(this.card.getPreviewPath(), 
					j().getDrawable(R.drawable.default_preview), 
							new ThumbnailBitmapProvider(this));

			thumbnail.setOnClickListener(new ThumbnailClickListener(this));
		}

		@Override
		public void d() {
			card = null;
			thumbnail.setImageDrawable(null);
			super.d();
		}
		
	}
	
	private class ThumbnailPagerAdapter extends x implements ViewPager.f {
		public ThumbnailPagerAdapter(q fm) {
			super(fm);
		}
		
		@Override
		public int a(Object object) {
			if(object instanceof ThumbnailFragment) {
				try {
					ThumbnailFragment thumbFragment = (ThumbnailFragment)object;
					int index = thumbFragment.getPosition();
					thumbFragment.bindCard(
							categories.getCard(index), true);
				}
				catch(Exception e) {}
			}
			return super.a(object);
		}
		
		@Override
		public Fragment a(int position) {
			Template card = categories.getCard(position);
			return new ThumbnailFragment(card, position);
		}

		@Override
		public int b() {
			return categories.getSelectedCount();
		}

		@Override
		public void a(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void a_(int position) {
			Preferences.getInstance().setIntPreference(String.format(Locale.US, "KEY_LAST_SELECTED_POSITION_ON_CATEGORY_%d", categories.getSelectedIndex()), position);
		}
		
		@Override
		public void c(int state) {
			// 2: settling
			if (state == 2)
				ImageLoader.getInstance().setPaused(true);
			else
				ImageLoader.getInstance().setPaused(false);
		}
	}
	
	
	
	private static class TemplateHandler extends Handler {
		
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
