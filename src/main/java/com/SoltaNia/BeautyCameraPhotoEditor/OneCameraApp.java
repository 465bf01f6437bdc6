package com.SoltaNia.BeautyCameraPhotoEditor;

import android.app.Application;

import java.util.ArrayList;

import billing.BillingHelper;

/**
 * Holds the billing helper and whether a purchase is valid, plus the icons of EditFrag's eight
 * sticker tabs.
 */
public class OneCameraApp extends Application {
    /**
     * The products in MainActivity.setPrompt's order: owning any one of them makes the purchase
     * valid.
     */
    public static final String[] PRODUCTS = {"monthly", "monthly3", "yearly", "onetime"};
    public ArrayList<Integer> drawablearray;
    private BillingHelper helper;
    private boolean purchaseValid;

    @Override
    public void onCreate() {
        super.onCreate();
        helper = new BillingHelper(this);
        drawablearray = new ArrayList<>();
        int[] tabIcons = {R.mipmap.sticker_tab_1, R.mipmap.sticker_tab_2, R.mipmap.sticker_tab_3,
                R.mipmap.sticker_tab_4, R.mipmap.sticker_tab_5, R.mipmap.sticker_tab_6,
                R.mipmap.sticker_tab_7, R.mipmap.sticker_tab_8};
        for (int icon : tabIcons)
            drawablearray.add(icon);
        update();
    }

    public BillingHelper getHelper() {
        return helper;
    }

    public boolean getPurchaseValid() {
        return purchaseValid;
    }

    /**
     * Re-reads the owned purchases and recomputes the flag that getPurchaseValid() returns.
     */
    public void update() {
        helper.loadOwnedPurchases();
        boolean valid = false;
        for (String product : PRODUCTS)
            valid |= helper.isPurchased(product);
        purchaseValid = valid;
    }
}
