/*
 * Supplies the news ViewPager with one page per NewsFeed. Each page inflates news_page, loads the
 * image from the file path stored in the feed, and is added to the pager. The inflated view is
 * itself the key object, so isViewFromObject is a plain identity check, and destroyItem removes
 * that same view. The page count is passed in separately from the list and must not exceed its
 * size.
 */
package com.priberix.fearfighterlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.priberix.fearfighterlite.main.models.NewsFeed;

import java.util.List;

public class NewsPagerAdapter extends PagerAdapter {
	
	private int pageCount;
	private List<NewsFeed> feeds;
	
	
	public NewsPagerAdapter(int pageCount, List<NewsFeed> feeds) {
		this.pageCount = pageCount;
		this.feeds = feeds;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		NewsFeed feed = feeds.get(position);
		LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.news_page, null);
		
		ImageView imageView = (ImageView)view.findViewById(R.id.news_img);
		// BitmapFactory.decodeFile returns null for a missing or unreadable file, and
		// setImageBitmap(null) then leaves the page blank instead of failing.
		Bitmap bitmap = BitmapFactory.decodeFile(feed.getImage());  
		
		imageView.setImageBitmap(bitmap);
		
		((ViewPager) collection).addView(view, 0);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Correct because instantiateItem returns the page view itself as the key.
		return view == ((View) object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
	    ((ViewPager) container).removeView((View) object);
	}
}
