package syrelix.Diaro.Other;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import syrelix.Diaro.R;

public class Banners
{
//	************************************************************************************
//	Admob banners
	public static final String ADMOB_320x50_ID	= "ADMOB_320x50_UNIT_ID";
	public static final String ADMOB_728x90_ID	= "ADMOB_728x90_UNIT_ID";
	
	public AdView adView;
	private Activity mActivity;
	private LinearLayout mBannersLayout;
	private RelativeLayout mADS;
	private DisplayMetrics mDisplayMetrics;
	
	/**
	 * This constructor leaves the display metrics and banner layout unset, so showAdMobBanner
	 * needs the three-argument one.
	 */
	public Banners(Activity activity)
	{
		mActivity	= activity;
	}
	
	public Banners(Activity activity, DisplayMetrics dm, RelativeLayout ADS)
	{
		mActivity		= activity;
		mDisplayMetrics				= dm;
		mADS			= ADS;
		mBannersLayout	= (LinearLayout)mADS.findViewById(R.id.banner);
	}
	
	/**
	 * adHeight is in dp, and zero or less fills the parent. Example: density 1.5 and adHeight 50
	 * give a 75 px tall layout.
	 */
	public void showAdMobBanner(String admobID, AdSize adSize, int adHeight)
	{
		boolean loadNewAdRequest	= true;
		int height					= ViewGroup.LayoutParams.FILL_PARENT;
		
		if(adHeight>0)
		{
			height						= (int)(mDisplayMetrics.density * adHeight);
		}
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
		mBannersLayout.setLayoutParams(params);
		 
		if(adView==null)
		{
			loadNewAdRequest	= true;
			// Created once and then reused, so the unit ID and size from the first call stay in
			// effect.
			adView				= new AdView(mActivity, adSize, admobID);
		}

		try
		{
			// A view may have only one parent, and adding it while it is still attached elsewhere
			// throws.
			if(adView.getParent()!=null)
			{
				((ViewGroup)adView.getParent()).removeView(adView);
			}

			mBannersLayout.addView(adView);	
			
			if(loadNewAdRequest)
			{
				AdRequest request	= new AdRequest();
				adView.loadAd(request);
			}
		}
		catch (Exception e)
		{
			
		}
		
		// Replaced on every call. The layout is hidden when no ad arrives and shown again once one
		// does.
		adView.setAdListener(new AdListener()
		{
			@Override
			public void onPresentScreen(Ad arg0){}

			@Override
			public void onLeaveApplication(Ad arg0)
			{

			}

			@Override
			public void onFailedToReceiveAd(Ad arg0,
					AdRequest.ErrorCode arg1)
			{
				mBannersLayout.setVisibility(View.GONE);
			}

			@Override
			public void onDismissScreen(Ad arg0){}

			@Override
			public void onReceiveAd(Ad arg0)
			{
				mBannersLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
}
