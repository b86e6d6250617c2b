/*
 * Hosts a web page inside a view and connects it to native code. setup exposes a JsCallback to the
 * page as the global "callback": its onClick runs the native click listener on the main thread,
 * and its onLoad fires the IOnFinish callback. onLoad() then pushes the device language and the
 * stored prices into the page and calls its afterLoad, all through javascript: URLs, so setPrices
 * must run before onLoad() for the page to get the prices.
 */
package com.solvavex.solitaire.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import net.zenvevik.android.utils.Logger;

public class CustomWebView extends WebView {

	public interface IOnFinish {
		public void onSuccess();
	}

	/**
	 * Codes are matched as prefixes of the locale language, and anything unmatched falls back to
	 * "en".
	 */
	private final static String[] suportedLanguages = new String[] { "en", "es",
			"fr", "it", "de" };

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomWebView(Context context) {
		super(context);
		init();
	}

	/**
	 * Empties the container and fills it with a new view; returns null for a null container.
	 */
	public static CustomWebView attachBanner(RelativeLayout adContainer) {
		if (adContainer == null) {
			return null;
		}
		adContainer.removeAllViews();
		CustomWebView mButtonWebView = new CustomWebView(
				adContainer.getContext());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mButtonWebView.setLayoutParams(lp);
		adContainer.addView(mButtonWebView);
		return mButtonWebView;
	}

	public void addJsCallback(OnClickListener onClick, IOnFinish loadCallback,
			String callb) {
		// JavaScript is enabled before the object is exposed; callb is the global name the page
		// uses to reach it.
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(JsCallback.getCallbackObj(onClick)
				.registerOnLoad(loadCallback), callb);
	}

	public void init() {
	}

	public void setup(View.OnClickListener onClick, IOnFinish onPageLoaded,
			boolean transparrent) {
		setWebChromeClient(new WebChromeClient());
		// Swallows move events so touches do not scroll or drag the page, while taps still reach
		// it.
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		});
		addJsCallback(onClick, onPageLoaded, "callback");
		WebSettings set = getSettings();
		set.setAllowFileAccess(true);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		if (transparrent) {
			setBackgroundColor(0x00000000);
		}
	}

	private String localizedPrice;

	private String localizedPriceOld;

	public void setPrices(String price, String priceOld) {
		// Nulls become empty strings, so the page receives '' and not a missing value.
		this.localizedPrice = (price == null) ? "" : price;
		this.localizedPriceOld = (priceOld == null) ? "" : priceOld;
	}

	public void onLoad() {
		// Posting runs the calls on the UI thread in a fixed order: language, then both prices,
		// then afterLoad.
		post(new Runnable() {

			@Override
			public void run() {
				Logger.d("onLoad");
				setLanguage();
				setPrices();
				callAfterLoad();
			}
		});
	}

	private String getLanguage() {
		// For example "fr" returns "fr" and "pt" returns "en".
		String locale = getResources().getConfiguration().locale.getLanguage();
		if (locale == null) {
			return "en";
		}
		for (int i = 0; i < suportedLanguages.length; i++) {
			if (locale.startsWith(suportedLanguages[i])) {
				return suportedLanguages[i];
			}
		}
		return "en";
	}

	private void setLanguage() {
		Logger.d(" " + getLanguage());
		this.loadUrl("javascript:navigation.changeLanguage('" + getLanguage()
				+ "')");
	}

	private void setPrices() {
		Logger.d(" " + localizedPrice + " " + localizedPriceOld);
		this.loadUrl("javascript:navigation.setPrice('"
				+ escapeJs(localizedPrice) + "')");
		this.loadUrl("javascript:navigation.setPriceOld('"
				+ escapeJs(localizedPriceOld) + "')");
	}

	// Escapes a value for use inside a single-quoted JavaScript string
	private static String escapeJs(String value) {
		if (value == null) {
			return "null";
		}
		// Backslashes are doubled first so the backslashes added before quotes are not doubled
		// again; it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	private void callAfterLoad() {
		this.loadUrl("javascript:navigation.afterLoad()");
	}

	static class JsCallback {
		private OnClickListener mClickListener;
		private IOnFinish mLoadCallback;

		private JsCallback(OnClickListener mClick) {
			mClickListener = mClick;
		}

		public JsCallback registerOnLoad(IOnFinish callback) {
			mLoadCallback = callback;
			return this;
		}

		@JavascriptInterface
		public boolean onClick() {
			Logger.d("JsCallback.onClick");
			final OnClickListener listener = mClickListener;
			if (listener != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onClick(null);
					}
				});
			}
			return false;
		}

		@JavascriptInterface
		public void onLoad() {
			Logger.d("JsCallback.onLoad");
			if (mLoadCallback != null) {
				mLoadCallback.onSuccess();
			}
		}

		public static JsCallback getCallbackObj(OnClickListener onClick) {
			return new JsCallback(onClick);
		}
	}
}
