/*
 * Hosts ad content in a JavaScript-enabled web view, with a small close image on top, inside a
 * RelativeLayout that attaches itself to the activity's content root. The constructor stores the
 * context and activity, then calls init, which builds the web view, the close view and an AdLoader
 * bound to this view. setLayout must be called after construction. It reads the placement options,
 * picks layout params to match the class of the root's first child, adds this view to that child
 * and leaves it invisible. Clicking the visible close image hides the view, notifies
 * CoronaAds.adlistener and blanks the web view through reset.
 */
package com.quatadex.coronaads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class CoronaAdView extends RelativeLayout {

	AdLoader loader;
	ViewGroup mainview;
	String placement;
	String adPlacement = "";
	/**
	 * Static, so each new instance overwrites the context and activity seen by every other
	 * instance, including the child views built later in init.
	 */
	static Context mContext = null;
	static Activity mActivity = null;
	/**
	 * Shared counter that gives each web view built in this process a distinct id, starting at
	 * 1234 and rising by one per init call.
	 */
	static int webid = 1234;
	Adwebview adwebview = null;
	AdCloseView adCloseview = null;
	boolean fullscreen;
	String adtype;
	boolean showclose;

	public CoronaAdView(Context context, Activity activity, String placementid) {
		super(context);
		mContext = context;
		mActivity = activity;
		placement = placementid;
		init();
	}

	public void init() {
		adwebview = new Adwebview(mActivity);
		// Remote debugging of web contents is enabled only from API 19 and only when the host app
		// is built debuggable; the setting is static, so it covers every web view in the process.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			Adwebview.setWebContentsDebuggingEnabled(true);
		}
		// The post-increment gives this web view the current counter value and leaves the next
		// value for the next instance.
		adwebview.setId(webid++);
		addView(adwebview);
		adwebview.getSettings().setJavaScriptEnabled(true);
		adwebview.getSettings().setLoadsImagesAutomatically(true);
		adCloseview = new AdCloseView(mContext, this);
		// The close image is 25 density-independent units square, converted with
		// Utils.metrics.density; at density 2.0 that is 50 by 50 pixels.
		RelativeLayout.LayoutParams runtimeParams = new RelativeLayout.LayoutParams((int) (25 * Utils.metrics.density), (int) (25 * Utils.metrics.density));
		adCloseview.setLayoutParams(runtimeParams);
		addView(adCloseview);
		loader = new AdLoader(mContext, this);
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Blanks the page and frees cached data but keeps the web view, so it can be loaded again;
	 * does nothing after destroy has nulled it.
	 */
	public void reset() {
		if (adwebview != null) {
			adwebview.clearHistory();
			adwebview.clearCache(true);
			adwebview.loadUrl("about:blank");
			adwebview.freeMemory();
		}
	}

	/**
	 * Calls reset before the web view is removed and destroyed, so the page is cleared first;
	 * calling getAdWebView after this returns null.
	 */
	public void destroy() {
		reset();
		removeAllViews();
		if (adwebview != null) adwebview.destroy();
		adwebview = null;
	}

	public void setLayout(PrepareAdOptions option) {

		// The placement and type strings must be non-null, because equals is called on them below.
		adPlacement = option.getAdPosition();
		adtype = option.getAdType();

		fullscreen = option.getIsFullScreen();

		// Child 0 of android.R.id.content is the view the activity set as its content; the ad is
		// added into that view, so the layout params built below must be of its class.
		mainview = (ViewGroup) ((ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
		if (mainview instanceof RelativeLayout) {
			RelativeLayout.LayoutParams runtimeParams;
			// Interstitials fill the parent, and every other type wraps its content and is placed
			// by adPlacement. A placement string matching none of the four cases adds no rule, so
			// the view takes the parent's default position.
			if (adtype.equals("INTERSTITIAL_AD")) {
				runtimeParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			} else {
				runtimeParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				if (adPlacement.equals("top")) {
					runtimeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					// A top margin equal to the status bar height keeps a top ad below the status
					// bar when the app isn't full screen.
					if (!CoronaAds.isFullScreen()) {
						runtimeParams.setMargins(0, Utils.getStatusBarHeight(), 0, 0);
					}
				} else if (adPlacement.equals("bottom")) {
					runtimeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					runtimeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				} else if (adPlacement.equals("center")) {
					runtimeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				} else if (adPlacement.equals("random")) {
					// For "random", a vertical offset is applied with setY on top of the layout
					// position, while the rule only centres the view horizontally.
					int centrey = getRandomCenterY();
					runtimeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					this.setY(centrey);
				}
			}
			setLayoutParams(runtimeParams);
		} else if (mainview instanceof LinearLayout) {
			// Same mapping as the RelativeLayout branch, but expressed as child gravity, because
			// LinearLayout and FrameLayout params have no rules.
			LinearLayout.LayoutParams runtimeParams;
			if (adtype.equals("INTERSTITIAL_AD")) {
				runtimeParams = new LinearLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			} else {
				runtimeParams = new LinearLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				if (adPlacement.equals("top")) {
					runtimeParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
					if (!CoronaAds.isFullScreen()) {
						runtimeParams.setMargins(0, Utils.getStatusBarHeight(), 0, 0);
					}
				} else if (adPlacement.equals("bottom")) {
					runtimeParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
				} else if (adPlacement.equals("center")) {
					runtimeParams.gravity = Gravity.CENTER;
				} else if (adPlacement.equals("random")) {
					int centrey = getRandomCenterY();
					runtimeParams.gravity = Gravity.CENTER_HORIZONTAL;
					this.setY(centrey);
				}
			}
			setLayoutParams(runtimeParams);
		} else if (mainview instanceof FrameLayout) {
			FrameLayout.LayoutParams runtimeParams;
			if (adtype.equals("INTERSTITIAL_AD")) {
				runtimeParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			} else {
				runtimeParams = new FrameLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				if (adPlacement.equals("top")) {
					runtimeParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
					if (!CoronaAds.isFullScreen()) {
						runtimeParams.setMargins(0, Utils.getStatusBarHeight(), 0, 0);
					}
				} else if (adPlacement.equals("bottom")) {
					runtimeParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
				} else if (adPlacement.equals("center")) {
					runtimeParams.gravity = Gravity.CENTER;
				} else if (adPlacement.equals("random")) {
					int centrey = getRandomCenterY();
					runtimeParams.gravity = Gravity.CENTER_HORIZONTAL;
					this.setY(centrey);
				}
			}
			setLayoutParams(runtimeParams);
		}

		// The web view sits directly in this RelativeLayout, so its params are always
		// RelativeLayout params, whatever the root's class. Non-interstitial ads also get a
		// transparent background.
		if (adtype.equals("INTERSTITIAL_AD")) {
			RelativeLayout.LayoutParams runtimeParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			adwebview.setLayoutParams(runtimeParams);
		} else {
			RelativeLayout.LayoutParams runtimeParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			adwebview.setLayoutParams(runtimeParams);
			adwebview.setBackgroundColor(Color.TRANSPARENT);
		}

		// The view joins the hierarchy hidden and shows nothing until its visibility is changed.
		mainview.addView(this);
		this.setVisibility(View.INVISIBLE);
	}

	/**
	 * Picks a y from 0 up to heightPixels minus 50: with heightPixels 1920, maxy is 1895, and
	 * Math.random in [0,1) scales 1870, giving 0 to 1869.
	 */
	private int getRandomCenterY() {
		int maxy = Utils.metrics.heightPixels - 25;
		int centrey = (int) ((maxy - 25) * Math.random());
		return centrey;
	}

	public Adwebview getAdWebView() {
		return adwebview;
	}

	public AdCloseView getAdCloseView() {
		return adCloseview;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public String getPlacementId() {
		return placement;
	}

	/**
	 * Forwards the id to the loader only; getPlacementId still returns the id given to the
	 * constructor.
	 */
	public void setPlacement(String id) {
		if (loader != null) {
			loader.setPlacement(id);
		}
	}

	public boolean getShowClose() {
		return showclose;
	}

	/**
	 * Only stores the flag; the close view's visibility is not changed here.
	 */
	public void setShowClose(boolean show) {
		showclose = show;
	}

	public class Adwebview extends WebView {
		public Adwebview(Context context) {
			super(context);
		}
	}

	/**
	 * Inner class, so the click handler can reach the enclosing view's loader.
	 */
	public class AdCloseView extends ImageView {
		Context ctx;
		CoronaAdView adView;

		public AdCloseView(Context context, CoronaAdView view) {
			super(context);
			ctx = context;
			// The image is decoded from the Base64 string that Utils holds.
			BitmapDrawable bitmapdrawable = new BitmapDrawable(getResources(), Utils.decodeBase64(Utils.closeimagestr));
			this.setBackgroundDrawable(bitmapdrawable);
			this.setVisibility(View.INVISIBLE);
			adView = view;

			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks count only while the image is visible. The listener is told before
					// reset blanks the page, and the hidden view keeps its web view for reuse.
					if (v.getVisibility() == View.VISIBLE) {
						adView.setVisibility(View.GONE);
						if (CoronaAds.adlistener != null) {
							CoronaAds.adlistener.onAdClosed(loader.getAdEventResponse());
						}
						adView.reset();
					}
				}
			});
		}
	}
}
