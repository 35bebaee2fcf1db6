/*
 * Shows a four-page swipeable intro of full-screen images, and tapping the last page closes it.
 * addImage builds one cropped ImageView per drawable in pageRes before the adapter is set. The
 * adapter reuses those views by position and decodes each page's bitmap only when the pager
 * instantiates that page. bm holds just the most recently decoded bitmap, which onDestroy
 * recycles.
 */
package com.quaralia.mobileoa.actys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.action.MOAIntroAction;

import java.util.ArrayList;
import java.util.List;

public class MOAIntroActivity extends MOABaseActivity {

    private ViewPager viewPager;
    /**
     * Index i holds the view for pageRes[i]. The adapter adds and removes these same instances
     * rather than creating new ones.
     */
    private List<View> vList = new ArrayList<View>();
    private int[] pageRes = { R.drawable.moa_intro_1, R.drawable.moa_intro_2, R.drawable.moa_intro_3, R.drawable.moa_intro_4 };

    private Bitmap bm;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	getNbBar().hide();
	setLayout(R.layout.moa_intro_layout);
	viewPager = (ViewPager) findViewById(R.id.viewPager);
	addImage();
	// addImage has already filled vList at this point, which getCount and instantiateItem depend
	// on.
	viewPager.setAdapter(new MyPageAdapter());
	viewPager.addOnPageChangeListener(new MyPageChangeListener());

    }

    private void addImage()
    {
	ImageView imageView;
	// Creates one view per drawable, four in all, so vList.size() matches getCount.
	for (int i = 0; i < pageRes.length; i++)
	{
	    imageView = new ImageView(getContext());
	    imageView.setScaleType(ScaleType.CENTER_CROP);
	    imageView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	    vList.add(imageView);
	}
    }

    class MyPageAdapter extends PagerAdapter
    {

	@Override
	public int getCount()
	{
	    // The page count comes from pageRes, so vList must hold at least as many views for
	    // instantiateItem to index.
	    return pageRes.length;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1)
	{
	    return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup arg0, int arg1)
	{
	    ImageView imageView = (ImageView) vList.get(arg1);
	    // Each call overwrites bm, so only the last decoded page bitmap is reachable from this
	    // field.
	    bm = null;
	    bm = MOAIntroAction.readBitMap(getActivity(), pageRes[arg1]);
	    imageView.setImageBitmap(bm);
	    // The view is added at child index 0, and the same object is returned as the page key for
	    // isViewFromObject.
	    arg0.addView(imageView, 0);
	    // With four drawables the last index is 3, and only that page gets a click listener that
	    // closes the intro.
	    if (arg1 == pageRes.length - 1)
	    {
		imageView.setOnClickListener(new View.OnClickListener()
		{

		    @Override
		    public void onClick(View v)
		    {
			finish();
		    }
		});
	    }
	    return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
	    // Removes the cached view, and if the page comes back, instantiateItem decodes its bitmap
	    // again.
	    container.removeView(vList.get(position));
	}
    }

    /**
     * All three callbacks are empty, so page changes cause no extra behaviour.
     */
    class MyPageChangeListener implements OnPageChangeListener
    {

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{

	}

	@Override
	public void onPageSelected(int arg0)
	{
	}
    }

    @Override
    protected void onDestroy()
    {
	super.onDestroy();
	// Recycles only the bitmap still held in bm. The isRecycled check keeps it from being recycled
	// twice.
	if (bm != null && !bm.isRecycled())
	{
	    bm.recycle();
	    bm = null;
	}

    }
}
