// Stand-in for the in-app store: there is no store here, so nothing is ever bought. Only a test's
// own call to setPurchasedForTest marks a product as owned.
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class BillingHelper {
    public static final int REQUEST_CODE = 20017;
    private final Set<String> purchased = new HashSet<>();

    public BillingHelper(Context context) {
    }

    /** No store flow can start, so nothing is bought and false is returned. */
    public boolean purchase(Activity activity, String productId) {
        return false;
    }

    public boolean isPurchased(String productId) {
        return purchased.contains(productId);
    }

    /** False: this helper never starts a purchase flow, so no result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** The owned set is held here; with no store there is nothing further to fetch. */
    public void loadOwnedPurchases() {
    }

    /** Marks a product as owned. Only tests call it. */
    public void setPurchasedForTest(String productId) {
        purchased.add(productId);
    }
}
