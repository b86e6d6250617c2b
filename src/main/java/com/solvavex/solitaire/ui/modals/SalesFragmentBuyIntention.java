/*
 * Sale popup variant that always replaces any supplied sale with the bundled asset sale
 * "35_magic_scheduled_sale".
 */
package com.solvavex.solitaire.ui.modals;

import android.annotation.SuppressLint;

@SuppressLint("ValidFragment")
public class SalesFragmentBuyIntention extends SalesFragment {
    @Override
    protected void initSale() {
        setSale(getNavManager().getSalesHelper().getAssetSaleInfo("35_magic_scheduled_sale"));
    }
}
