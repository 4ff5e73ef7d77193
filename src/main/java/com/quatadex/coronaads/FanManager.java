/*
 * Keeps the ad network's banner and interstitial objects keyed by placement id, and serves as
 * their load, error, impression and close listener. Events are forwarded to a single
 * FanListenerInterface. On error or close, the object is found by identity in the maps, destroyed
 * and removed. Saving under an id that already exists replaces the old entry without destroying
 * it.
 */
package com.quatadex.coronaads;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.HashMap;
import java.util.Map;

class FanManager implements AdListener, InterstitialAdListener, ImpressionListener
{
	protected final String LOG_IDENT = "FanManager";
	public final String PROVIDER_NAME = "fan";
	
	protected HashMap<String, AdView> banners = new HashMap<String, AdView>();
	protected HashMap<String, InterstitialAd> inters = new HashMap<String, InterstitialAd>();
	
	protected static FanManager		instance = null;
	
	FanListenerInterface		listener = null;
	
	protected FanManager()
	{	
	}
	
	public static FanManager getInstance()
	{
		if(instance == null)
			instance = new FanManager();
		
		return instance;
	}
	
	public void saveBannerView(String placementId, AdView view) 
	{
		banners.put(placementId, view);
	}
	
	public void saveInterstitialView(String placementId, InterstitialAd inter)
	{
		inters.put(placementId, inter);
	}
	
	public void destroyBannerView(String placementId)
	{
		if(banners.containsKey(placementId))
		{
			banners.get(placementId).destroy();
			banners.remove(placementId);
		}
	}
	
	public void destroyInterView(String placementId)
	{
		if(inters.containsKey(placementId))
		{
			inters.get(placementId).destroy();
			inters.remove(placementId);
		}
	}
	
	public AdView getBannerView(String placementId)
	{
		if(banners.containsKey(placementId))
		{
			return banners.get(placementId);
		}
		
		return null;
	}
	
	public InterstitialAd getInterView(String placementId)
	{
		if(inters.containsKey(placementId))
		{
			return inters.get(placementId);
		}
		
		return null;
	}
	
	/**
	 * Matches by reference, checking banners before interstitials, and returns null for any object
	 * not saved here.
	 */
	public String findPlacementByAd(Ad ad)
	{
		for(Map.Entry<String, AdView> i : banners.entrySet())
		{
			if(ad == i.getValue())
			{
				return i.getKey();
			}
		}
		
		for(Map.Entry<String, InterstitialAd> i : inters.entrySet())
		{
			if(ad == i.getValue())
			{
				return i.getKey();
			}
		}
		
		return null;
	}
	
	public void setListener(FanListenerInterface el)
	{
		listener = el;
	}
	
	@Override
	public void onAdClicked(Ad arg0) 
	{
		//not using this
	}

	/**
	 * The listener hears of the error before the object is destroyed. Both maps are cleared for
	 * the id, since it may hold either kind of ad.
	 */
	@Override
	public void onError(Ad ad, AdError error) 
	{
		if(listener != null)
			listener.onError(ad, error);
		
		String placementId = findPlacementByAd(ad);
		
		if(placementId != null)
		{
			destroyBannerView(placementId);
			destroyInterView(placementId);
		}
	}

	@Override
	public void onAdLoaded(Ad ad) 
	{
		if(listener != null)
			listener.onLoad(ad);
	}

	public void onAdClosed(Ad ad)
	{
		String placementId = findPlacementByAd(ad);
		
		if(placementId == null)
		{
			//not an ad tracked here
			return;
		}
		
		if(listener != null)
			listener.onClosed(ad);
		
		destroyBannerView(placementId);
	}

	/**
	 * Notifies the listener and then destroys the interstitial, so the same id needs a new object
	 * saved before it can show again.
	 */
	@Override
	public void onInterstitialDismissed(Ad ad)
	{
		String placementId = findPlacementByAd(ad);
		
		if(placementId == null)
		{
			//not an ad tracked here
			return;
		}
		
		if(listener != null)
			listener.onClosed(ad);
		
		destroyInterView(placementId);
	}

	@Override
	public void onInterstitialDisplayed(Ad arg0) 
	{
		//not using this
	}

	@Override
	public void onLoggingImpression(Ad ad) 
	{
		if(listener != null)
			listener.onImpression(ad);
	}
}
