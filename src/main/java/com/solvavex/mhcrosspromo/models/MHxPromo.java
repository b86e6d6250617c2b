/*
 * Gathers string-backed enums that map configuration text to typed values, plus public fields for
 * a type, an ad network and a host view. Each enum's toString returns its stored string. Each
 * getEnum scans values() case-insensitively against that string and returns null when nothing
 * matches, so callers must handle null for unknown input. AdType also maps each network to its
 * provider singleton, and Name builds a parameter validator from its stored class.
 */
package com.solvavex.mhcrosspromo.models;

import android.util.Log;
import android.view.ViewGroup;

import com.solvavex.mhcrosspromo.ads.providers.sdk.AdColonyProvider;
import com.solvavex.mhcrosspromo.ads.providers.sdk.AdMobProvider;
import com.solvavex.mhcrosspromo.ads.providers.sdk.AppLovinProvider;
import com.solvavex.mhcrosspromo.ads.providers.sdk.ChartBoostProvider;
import com.solvavex.mhcrosspromo.ads.providers.sdk.FanProvider;
import com.solvavex.mhcrosspromo.ads.providers.sdk.IAdSdkProvider;
import com.solvavex.mhcrosspromo.ads.providers.sdk.VungleProvider;
import com.solvavex.mhcrosspromo.interfaces.IParamValidator;
import com.solvavex.mhcrosspromo.validators.IntegerValidator;

public class MHxPromo {
	public enum InitType {
		SINGLE,
		MULTI
	}

	public enum PlacementZone {
		MOBILE_BANNER_IN_GAME_ROUND_1("MOBILE_BANNER_IN_GAME_ROUND_1"),
		MOBILE_BANNER_IN_GAME_ROUND_2("MOBILE_BANNER_IN_GAME_ROUND_2"),
		MOBILE_BANNER_IN_GAME_ROUND_3("MOBILE_BANNER_IN_GAME_ROUND_3"),
		/**
		 * The constant name ends in WIN but its stored string ends in WON, so getEnum finds this
		 * zone only from the WON text; the WIN text returns null.
		 */
		MOBILE_BANNER_IN_COOLDOWN_WIN("MOBILE_BANNER_IN_COOLDOWN_WON"),
		MOBILE_BANNER_IN_COOLDOWN_LOST("MOBILE_BANNER_IN_COOLDOWN_LOST"),
		MOBILE_BANNER_MAIN_MENU("MOBILE_BANNER_MAIN_MENU"),

		MOBILE_INTERSTITIAL_IN_GAME_ROUND_1("MOBILE_INTERSTITIAL_IN_GAME_ROUND_1"),
		MOBILE_INTERSTITIAL_IN_GAME_ROUND_2("MOBILE_INTERSTITIAL_IN_GAME_ROUND_2"),
		MOBILE_INTERSTITIAL_MAIN_MENU("MOBILE_INTERSTITIAL_MAIN_MENU"),
		MOBILE_INTERSTITIAL_TOURNEY_WIN("MOBILE_INTERSTITIAL_TOURNEY_WIN"),
		MOBILE_INTERSTITIAL_TOURNEY_LOSE("MOBILE_INTERSTITIAL_TOURNEY_LOSE"),
		MOBILE_INTERSTITIAL_IN_COOLDOWN_LOST("MOBILE_INTERSTITIAL_IN_COOLDOWN_LOST"),
		MOBILE_INTERSTITIAL_IN_COOLDOWN_WIN("MOBILE_INTERSTITIAL_IN_COOLDOWN_WIN"),
		MOBILE_INTERSTITIAL_AFTER_TOURNEY_WIN("MOBILE_INTERSTITIAL_AFTER_TOURNEY_WIN"),
		MOBILE_INTERSTITIAL_BEFORE_NAGGING("MOBILE_INTERSTITIAL_BEFORE_NAGGING"),
		MOBILE_INTERSTITIAL_AFTER_SHOP_CLOSED("MOBILE_INTERSTITIAL_AFTER_SHOP_CLOSED"),
		MOBILE_INTERSTITIAL_AFTER_MAGIC_FREE("MOBILE_INTERSTITIAL_AFTER_MAGIC_FREE"),
		MOBILE_INTERSTITIAL_MORE_GAMES_BUTTON("MOBILE_INTERSTITIAL_MORE_GAMES_BUTTON");

		private String value;

		private PlacementZone(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}

		/**
		 * Example: getEnum("mobile_banner_main_menu") returns MOBILE_BANNER_MAIN_MENU because
		 * matching ignores case, while null input matches no constant and returns null.
		 */
		public static PlacementZone getEnum(String s) {
			for (PlacementZone v : values()) {
				if (v.toString().equalsIgnoreCase(s)) {
					return v;
				}
			}

			return null;
		}
	}

	/**
	 * BANNER and INTERSTITIAL are house promos; for the three AD_ kinds, Banner.canShow skips its
	 * orientation check and relies on the condition alone.
	 */
	public enum Type {
		BANNER("MOBILE_BANNER"),
		INTERSTITIAL("MOBILE_INTERSTITIAL"),
		AD_BANNER("MOBILE_AD_BANNER"),
		AD_INTERSTITIAL("MOBILE_AD_INTERSTITIAL"),
		AD_VIDEO("MOBILE_AD_VIDEO");
	
		private String value;
		
		private Type(String value) {
			this.value = value;
		}
		
		@Override
		public String toString() {
			return value;
		}
		
		public static Type getEnum(String s) {
			for (Type v : values()) {
				if (v.toString().equalsIgnoreCase(s)) {
					return v;
				}
			}

			return null;
		}
	}

	public enum AdType {
		ADMOB("ADMOB"),
		FAN("FAN"),
		APPLOVIN("APPLOVIN"),
		ADCOLONY("ADCOLONY"),
		VUNGLE("VUNGLE"),
		CHARTBOOST("CHARTBOOST");
	
		private String value;
		
		private AdType(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}

		/**
		 * All six constants have a case, so the switch always assigns, and the result is whatever
		 * that provider's getInstance returns.
		 */
		public IAdSdkProvider getProvider() {
			IAdSdkProvider provider = null;

			switch (this) {
				case ADMOB:
					provider = AdMobProvider.getInstance();
					break;

				case FAN:
					provider = FanProvider.getInstance();
					break;

				case APPLOVIN:
					provider = AppLovinProvider.getInstance();
					break;

				case ADCOLONY:
					provider = AdColonyProvider.getInstance();
					break;

				case VUNGLE:
					provider = VungleProvider.getInstance();
					break;

				case CHARTBOOST:
					provider = ChartBoostProvider.getInstance();
					break;
			}

			return provider;
		}
	
		public static AdType getEnum(String s) {
			for (AdType v : values()) {
				if (v.toString().equalsIgnoreCase(s)) {
					return v;
				}
			}

			return null;
		}
	}

	/**
	 * Repeats the first two entries of ConditionParam.Name, pairing a parameter string with the
	 * validator class used to check it.
	 */
	public enum Name {
		paying_status("paying_status", IntegerValidator.class),
		magic("magic", IntegerValidator.class);

		private String value;
		private Class objectClass;

		private Name(String value, Class objectClass) {
			this.value = value;
			this.objectClass = objectClass;
		}

		@Override
		public String toString() {
			return value;
		}

		/**
		 * Creates a new validator on each call by reflection through the class's no-argument
		 * constructor; if that fails, the error is logged and null is returned.
		 */
		public IParamValidator getValidator() {
			IParamValidator validator = null;
			try {
				Object obj = objectClass.newInstance();
				validator = (IParamValidator) obj;
			}
			catch (Exception ex) {
				Log.e("MHXP", ex.getMessage());
			}

			return validator;
		}

		public static Name getEnum(String s) {
			for (Name v : values()) {
				if (v.toString().equalsIgnoreCase(s)) {
					return v;
				}
			}

			return null;
		}
	}

	public Type type;
	public AdType adType;
	public ViewGroup view;
}
