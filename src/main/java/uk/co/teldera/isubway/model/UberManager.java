/*
 * Connects the app to the Uber ride service. It builds app deep links or mobile web links for a
 * pickup and an optional dropoff, and opens them. It also parses HTTP responses for time, price
 * and promotion requests. One lazily created instance acts as the request listener:
 * onRequestSuccess picks a parser by the request's requestType and replaces priceEstimates or
 * timeEstimates with the sorted result. openUber checks whether the Uber package is installed to
 * choose between the app link and the web link, and records that choice in analytics before
 * opening it.
 */
package uk.co.teldera.isubway.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Objects;

import analytics.Analytics;
import app.MXApplication;
import app.common.core.base.util.AppConfig;
import app.common.core.base.util.TimeEstimateComparator;
import app.util.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.teldera.isubway.comms.HttpRequest;
import uk.co.teldera.parismetro.R;

public class UberManager implements HttpRequest.Listener {

	/**
	 * Holds the shared instance, created on the first getInstance call. Because it is public,
	 * other code can also read or replace it directly.
	 */
	public static UberManager instance;

	/**
	 * Holds one product's fare quote as parsed from an entry in the prices array. Its productId is
	 * also put into the deep link.
	 */
	public static class PriceEstimate {
		public int duration;
		public String lowEstimate;
		public String highEstimate;
		public String displayName;
		public String productId;
		public String estimate;
		public float surgeMultiplier;
		public String currencyCode;
	}

	public class TimeEstimate {
		public int estimate;
	}

	public static class StringHolder {
		public String text;
	}

	public final ArrayList<PriceEstimate> priceEstimates = new ArrayList<>();
	public final ArrayList<TimeEstimate> timeEstimates = new ArrayList<>();

	//Lowest price first
	public final Comparator<PriceEstimate> priceComparator = new Comparator<PriceEstimate>() {
		@Override
		public int compare(PriceEstimate priceEstimate1, PriceEstimate priceEstimate2) {
			// A missing low estimate (null, the text null, or empty) is overwritten in the
			// estimate object itself with Integer.MAX_VALUE, so it sorts last. For example,
			// comparing 5 against a missing value becomes 5 against 2147483647, which returns -1.
			// Text that is not an integer makes parseInt throw, and that aborts the whole sort.
			if (priceEstimate1.lowEstimate==null || priceEstimate1.lowEstimate.equals("null") || priceEstimate1.lowEstimate.equals("")) {
				priceEstimate1.lowEstimate = String.valueOf(Integer.MAX_VALUE);
			}
			if (priceEstimate2.lowEstimate==null || priceEstimate2.lowEstimate.equals("null") || priceEstimate2.lowEstimate.equals("")) {
				priceEstimate2.lowEstimate = String.valueOf(Integer.MAX_VALUE);
			}
			int i1 = Integer.parseInt(priceEstimate1.lowEstimate);
			int i2 = Integer.parseInt(priceEstimate2.lowEstimate);

			if (i2 > i1) {
				return -1;
			}
			if (i1 > i2) {
				return 1;
			}
			return 0;
		}
	};

	public static boolean isUberPreferenceSupported() {
		SharedPreferences sharedPref = MXApplication.getContext().getSharedPreferences("AboutPreferences", Context.MODE_PRIVATE);
		// Defaults to true when the key has never been stored.
		return sharedPref.getBoolean("UberPreferenceSupported", true);
	}

	public static boolean isUberAvailable() {
		// Throws NullPointerException if the config instance is null. Otherwise it always returns
		// false.
		Objects.requireNonNull(AppConfig.getInstance());
		return false;
	}

	public static String getClientId() {
		Objects.requireNonNull(AppConfig.getInstance());
		return MXApplication.getContext().getString(R.string.uber_client);
	}

	public static boolean isUberInstalled() {
		try {
			// getPackageInfo throws when the package is absent, and that exception is read as not
			// installed.
			MXApplication.getContext().getPackageManager().getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized UberManager getInstance() {
		if (instance ==null) {
			instance = new UberManager();
		}
		return instance;
	}

	public final String buildDeepLink(Object sender, LatLng pickupLocation, String pickupTitle, LatLng dropoffLocation, String dropoffTitle) {
		String link = "";
		try {
			// Pickup coordinates and nickname are always included. The nickname is
			// percent-encoded, except for the characters listed.
			link = "uber://?client_id=" + getClientId() + "&action=setPickup&pickup[latitude]=" + pickupLocation.latitude + "&pickup[longitude]=" + pickupLocation.longitude + "&pickup[nickname]=" + Uri.encode(pickupTitle, "@*+-_.,:!?()/~\'%");

			// Dropoff and product are added only when the sender is a PriceEstimate. Any other
			// sender gives a pickup-only link.
			if (sender instanceof UberManager.PriceEstimate) {
				link += "&dropoff[latitude]=" + dropoffLocation.latitude + "&dropoff[longitude]=" + dropoffLocation.longitude;
				if (dropoffTitle != null) {
					link += "&dropoff[nickname]=" + Uri.encode(dropoffTitle, "@*+-_.,:!?()/~\'%");
				}
				link += "&product_id=" + ((PriceEstimate) sender).productId;
			}
			AppLogger.debug("Uber","Uber deep link " + link);

		} catch (Exception e) {
			e.printStackTrace();
			// On any failure, such as a null pickup location, the link falls back to opening the
			// app with only the client id.
			link = "uber://?client_id=" + getClientId();
		}
		return link;
	}

	public final void openUberApp(String link) {
		// The launch intent is null when the package is not installed, and in that case the link
		// is handed to openUberWebLink instead.
		Intent intent = MXApplication.getContext().getPackageManager().getLaunchIntentForPackage("com.ubercab");

		if (intent != null) {
			intent.setData(Uri.parse(link));
			AppLogger.debug("Uber","open Uber Intent " + link);
			MXApplication.context.getApplicationContext().startActivity(intent);
		} else {
			openUberWebLink(link);
		}
	}

	public final void openUberWebLink(String link) {
		try {
			final Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(link));
			// The activity is started from the application context rather than from an activity,
			// and Android requires this new-task flag for that.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppLogger.debug("Uber","open Uber Web Intent " + link);
			MXApplication.context.startActivity(intent);
		} catch (Exception e) {
			// A failure to start, such as no app being able to view the link, is only logged.
			AppLogger.error("BROWSER INTENT", e.getMessage());
			e.printStackTrace();
		}
	}

	public void openUber(PriceEstimate sender, LatLng pickupLocation, String pickupTitle, LatLng dropoffLocation, String dropoffTitle) {
		// isUberInstalled is called here and again below, so the logged destination matches the
		// branch taken unless the install state changes between the two calls.
		Analytics.logEvent("Route Result - Uber - Uber clicked", new HashMap<String, String>() {{put("Deep-Link Destination", isUberInstalled() ? "App" : "Website");}} );
		if (isUberInstalled()) {
			openUberApp(buildDeepLink(sender, pickupLocation, pickupTitle, dropoffLocation, dropoffTitle));
		} else {
			openUberWebLink(buildWebLink(sender, pickupLocation, pickupTitle, dropoffLocation, dropoffTitle));

		}
	}

	public final String buildWebLink(Object sender, LatLng pickupLocation, String pickupTitle, LatLng dropoffLocation, String dropoffTitle) {
		String link = "";
		try {
			// Uses the same parameters as the deep link under web query names, and never adds a
			// product id.
			link = "https://m.uber.com/sign-up?client_id=" + getClientId() + "&pickup_latitude=" + pickupLocation.latitude + "&pickup_longitude=" + pickupLocation.longitude + "&pickup_nickname=" + Uri.encode(pickupTitle, "@*+-_.,:!?()/~\'%");

			if (sender instanceof UberManager.PriceEstimate) {
				link += "&dropoff_latitude=" + dropoffLocation.latitude + "&dropoff_longitude=" + dropoffLocation.longitude;
				if (dropoffTitle != null) {
					link += "&dropoff_nickname=" + Uri.encode(dropoffTitle, "@*+-_.,:!?()/~\'%");
				}
			}
			AppLogger.debug("Uber","Uber web link " + link);

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure falls back to the bare mobile site.
			link = "https://m.uber.com";
		}
		return link;
	}


	@Override
	public void onRequestFailed(HttpRequest request, Exception ex) {
		// Failures are ignored for every request type, so the previous estimates stay in place.
		switch (request.requestType) {
			case "time":
				break;
			case "price":
				break;
			case "promotion":
				break;
		}
	}

	@Override
	public void onRequestSuccess(HttpRequest request, String response) {
		switch (request.requestType) {
			case "time":
				try {
					// A missing key or malformed JSON throws into the catch below, and the list
					// keeps its previous contents. An empty times array instead clears the list.
					JSONObject rootJson = new JSONObject(response);
					JSONArray array = rootJson.getJSONArray("times");
					TimeEstimate[] timeResult = new TimeEstimate[]{};
					if (array != null && array.length() > 0) {
						timeResult = new TimeEstimate[array.length()];

						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							TimeEstimate est = new TimeEstimate();

							// The values of these reads are discarded; their only effect is that a
							// missing key aborts the parse.
							jsonObject.getString("localized_display_name");
							est.estimate = jsonObject.getInt("estimate");
							jsonObject.getString("display_name");
							jsonObject.getString("product_id");

							timeResult[i] = est;
						}
					}
					Arrays.sort(timeResult, new TimeEstimateComparator(this));
					timeEstimates.clear();
					timeEstimates.addAll(Arrays.asList(timeResult));

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "price":
				try {
					JSONObject rootJson = new JSONObject(response);
					JSONArray array = rootJson.getJSONArray("prices");
					PriceEstimate[] priceResult = new PriceEstimate[]{};
					if (array != null && array.length() > 0) {
						priceResult = new PriceEstimate[array.length()];

						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							PriceEstimate est = new PriceEstimate();


							jsonObject.getString("localized_display_name");
							est.duration = jsonObject.getInt("duration");
							// The estimates are kept as raw strings. priceComparator later needs
							// low_estimate to be integer text, and any other text makes the sort
							// throw, leaving the old list in place.
							est.lowEstimate = jsonObject.getString("low_estimate");
							est.highEstimate = jsonObject.getString("high_estimate");
							est.displayName = jsonObject.getString("display_name");
							est.productId = jsonObject.getString("product_id");
							jsonObject.getDouble("distance");
							est.surgeMultiplier = (float) jsonObject.getDouble("surge_multiplier");
							est.estimate = jsonObject.getString("estimate");
							est.currencyCode = jsonObject.getString("currency_code");

							priceResult[i] = est;
						}
					}
					// The sorted result replaces the estimates of an earlier response.
					Arrays.sort(priceResult, priceComparator);
					priceEstimates.clear();
					priceEstimates.addAll(Arrays.asList(priceResult));

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case "promotion":
				try {
					JSONObject rootJson = new JSONObject(response);
					// The promotion fields are read and discarded, so even a successful response
					// changes no state.
					rootJson.getString("display_text");
					rootJson.getString("localized_value");
					rootJson.getString("type");

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}

	}

}
