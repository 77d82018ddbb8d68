/*
 * Tests UberManager's link building, how it opens Uber, the parsing of time and price responses,
 * and the preference that turns the feature off. The tests call a shared singleton directly,
 * feeding it fake PriceEstimate objects and HttpRequest instances whose requestType picks which
 * list a response fills. Robolectric's shadow package manager stands in for an installed Uber app
 * to switch openUber from browser to app.
 */
package uk.co.teldera.isubway.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.teldera.isubway.comms.HttpRequest;

@RunWith(RobolectricTestRunner.class)
public class UberManagerTest {
    /**
     * A shared instance: lists filled by one onRequestSuccess call stay there for the next call in
     * the same test.
     */
    final UberManager uber = UberManager.getInstance();
    final LatLng chatelet = new LatLng(48.8585, 2.347);
    final LatLng opera = new LatLng(48.8707, 2.3322);

    /**
     * Only the low estimate and product id are set, which is all the link builders and the sort
     * read here.
     */
    static UberManager.PriceEstimate price(String low, String product) {
        UberManager.PriceEstimate p = new UberManager.PriceEstimate();
        p.lowEstimate = low;
        p.productId = product;
        return p;
    }

    @Test
    public void linksCarryDropOffOnlyForPriceEstimates() {
        String pickup = "uber://?client_id=0&action=setPickup&pickup[latitude]=48.8585&pickup[longitude]=2.347&pickup[nickname]=Ch%C3%A2telet";
        // When the first argument is not a PriceEstimate (here the test itself), only pickup
        // parameters are added, with the name URL-encoded as UTF-8 (â becomes %C3%A2).
        assertEquals(pickup, uber.buildDeepLink(this, chatelet, "Châtelet", opera, "Opéra"));
        assertEquals(pickup + "&dropoff[latitude]=48.8707&dropoff[longitude]=2.3322&dropoff[nickname]=Op%C3%A9ra&product_id=uberx",
                uber.buildDeepLink(price("10", "uberx"), chatelet, "Châtelet", opera, "Opéra"));
        // A null drop-off name drops only the nickname parameter; the drop-off coordinates and
        // product_id stay.
        assertEquals(pickup + "&dropoff[latitude]=48.8707&dropoff[longitude]=2.3322&product_id=uberx",
                uber.buildDeepLink(price("10", "uberx"), chatelet, "Châtelet", opera, null));
        // A null pickup gives just the base link with the client id and nothing else, in both the
        // app and the web form.
        assertEquals("uber://?client_id=0", uber.buildDeepLink(this, null, "Châtelet", opera, "Opéra"));
        String web = "https://m.uber.com/sign-up?client_id=0&pickup_latitude=48.8585&pickup_longitude=2.347&pickup_nickname=Ch%C3%A2telet";
        // The web link uses underscore parameter names on the sign-up page and never adds
        // product_id.
        assertEquals(web, uber.buildWebLink(this, chatelet, "Châtelet", opera, "Opéra"));
        assertEquals(web + "&dropoff_latitude=48.8707&dropoff_longitude=2.3322&dropoff_nickname=Op%C3%A9ra",
                uber.buildWebLink(price("10", "uberx"), chatelet, "Châtelet", opera, "Opéra"));
        assertEquals("https://m.uber.com", uber.buildWebLink(this, null, "Châtelet", opera, "Opéra"));
    }

    @Test
    public void openUberUsesAppWhenInstalledElseBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        uber.openUber(price("10", "uberx"), chatelet, "Châtelet", opera, "Opéra");
        // No Uber package exists yet, so openUber must start a plain ACTION_VIEW on the web link.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://m.uber.com/sign-up?client_id=0"));

        // Registering the package together with a MAIN/LAUNCHER activity is what makes
        // isUberInstalled return true in Robolectric. Afterwards openUber must target that
        // component, with the deep link ending in product_id.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.ubercab";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName("com.ubercab", "com.ubercab.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertTrue(UberManager.isUberInstalled());
        uber.openUber(price("10", "uberx"), chatelet, "Châtelet", opera, "Opéra");
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(main, launch.getComponent());
        assertTrue(launch.getDataString().endsWith("&product_id=uberx"));
    }

    @Test
    public void responsesKeepEstimatesSoonestAndCheapestFirst() {
        HttpRequest request = new HttpRequest(uber);
        request.requestType = "time";
        // The JSON is lenient, with unquoted keys and values, so the parser used must accept that
        // form.
        String time = "{localized_display_name:x,display_name:x,product_id:x,estimate:%d}";
        // The estimates 300, 60 and 180 must end up in ascending order: 60 first and 300 last.
        uber.onRequestSuccess(request, String.format("{times:[" + time + "," + time + "," + time + "]}", 300, 60, 180));
        assertEquals(60, uber.timeEstimates.get(0).estimate);
        assertEquals(300, uber.timeEstimates.get(2).estimate);
        request.requestType = "price";
        String price = "{localized_display_name:x,duration:1,low_estimate:'%s',high_estimate:x,display_name:x,product_id:%s,distance:1,surge_multiplier:1,estimate:x,currency_code:EUR}";
        String prices = "{prices:[" + String.join(",", java.util.Collections.nCopies(4, price)) + "]}";
        // Products a to d get low estimates 'null', 12, '' and 7. The cheapest, d (7), comes
        // first, then b (12). The two non-numeric ones sort last and read back as
        // Integer.MAX_VALUE, in an order the test does not fix.
        uber.onRequestSuccess(request, String.format(prices, "null", "a", 12, "b", "", "c", 7, "d"));
        // A second response replaces the first.
        uber.onRequestSuccess(request, String.format(prices, "null", "a", 12, "b", "", "c", 7, "d"));
        assertEquals(4, uber.priceEstimates.size());
        assertEquals("d", uber.priceEstimates.get(0).productId);
        assertEquals("b", uber.priceEstimates.get(1).productId);
        assertEquals(String.valueOf(Integer.MAX_VALUE), uber.priceEstimates.get(3).lowEstimate);
    }

    @Test
    public void uberPreferenceDefaultsToSupported() {
        // With nothing stored the preference reads as true. Storing false under
        // "UberPreferenceSupported" in "AboutPreferences" turns off both this check and
        // isUberAvailable.
        assertTrue(UberManager.isUberPreferenceSupported());
        RuntimeEnvironment.getApplication().getSharedPreferences("AboutPreferences", 0).edit().putBoolean("UberPreferenceSupported", false).commit();
        assertFalse(UberManager.isUberPreferenceSupported());
        assertFalse(UberManager.isUberAvailable());
    }
}
