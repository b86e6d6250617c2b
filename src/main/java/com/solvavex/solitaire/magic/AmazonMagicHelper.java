/*
 * Connects MagicHelper to Amazon's in-app purchasing service through asynchronous listener
 * callbacks. init registers this object and asks for user data. A successful reply marks billing
 * as available and requests product details plus past purchases. Product data becomes store items,
 * and each valid receipt credits magic and is reported to Amazon as fulfilled. One purchase is
 * tracked at a time through pendingPurchaseItem and purchaseCallback, cleared when its response
 * arrives. Failed or unsupported replies are logged to analytics, tagged sandbox or live;
 * user-data and product-data failures also clear iabAvailable.
 */
package com.solvavex.solitaire.magic;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.models.MagicStoreItem;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zenvevik.android.utils.Logger;

public class AmazonMagicHelper extends MagicHelper implements PurchasingListener {

    private static final String TAG = "AmazonMagicHelper";
    /**
     * Both fields are filled from a successful user-data response.
     */
    private String amazonUserId;
    private String amazonMarketplace;

    /**
     * Non-null while a purchase is in flight; buyItem refuses new purchases until it is cleared.
     */
    private MagicStoreItem pendingPurchaseItem;
    private PurchaseCallback purchaseCallback;


    public AmazonMagicHelper(Activity activity) {
        super(activity);
    }

    @Override
    public void init(Set<String> sku) {
        // The listener must be registered before getUserData so that the reply reaches
        // onUserDataResponse.
        PurchasingService.registerListener(getActivity(), this);
        PurchasingService.getUserData();
    }

    @Override
    public void refresh() {
        if (!iabAvailable) {
            PurchasingService.getUserData();
        } else if (!hasStoreItems()) {
            queryProductData();
        }
    }

    @Override
    public void buyItem(MagicStoreItem storeItem, PurchaseCallback callback) {
        if (pendingPurchaseItem == null) {
            this.pendingPurchaseItem = storeItem;
            this.purchaseCallback = callback;

            PurchasingService.purchase(storeItem.getId());
        }
    }

    private void clearPendingPurchase() {
        pendingPurchaseItem = null;
        purchaseCallback = null;
    }

    /**
     * The receipt is processed before tracking and the callback, so magic is already credited when
     * the callback receives the result. The pending state is cleared last because trackPurchase
     * still reads pendingPurchaseItem.
     */
    private void onPurchaseComplete(Receipt receipt) {
        boolean result = handleReceipt(receipt);
        trackPurchase(getActivity(), pendingPurchaseItem, receipt, isUserBuyer());
        if (purchaseCallback != null) {
            purchaseCallback.onComplete(result);
        }
        clearPendingPurchase();
    }

    private void onPurchaseFailed() {
        if (purchaseCallback != null) {
            purchaseCallback.onComplete(false);
        }
        clearPendingPurchase();
    }

    /**
     * True only when the receipt is not canceled and its SKU maps to a known store item. In that
     * case magic is added and Amazon is told FULFILLED. A canceled receipt or unknown SKU returns
     * false with no fulfillment notice.
     */
    private boolean handleReceipt(Receipt receipt) {
        boolean result = false;

        if (!receipt.isCanceled()) {
            MagicStoreItem storeItem = storeItemsHelper.getStoreItem(receipt.getSku());

            if (storeItem != null) {
                addMagicPurchased(storeItem);
                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                result = true;
            }
        }

        return result;
    }

    /**
     * Passing false to getPurchaseUpdates asks Amazon for updates since the last sync rather than
     * a full reset of the history.
     */
    private void queryProductData() {
        // Request product details for the known SKUs
        PurchasingService.getProductData(new HashSet<>(getSkuList()));
        // Request a list of items that were previously purchased
        PurchasingService.getPurchaseUpdates(false);
    }

    private void handleProductData(Map<String, Product> productMap) {
        storeItemsHelper.buildStoreItems(generateProductDetails(productMap));
    }


    /**
     * Each map key is used as the product's SKU. The display price uses the default locale's
     * currency format with the product's own currency; for example, 0.99 in USD under a US locale
     * formats as "$0.99".
     */
    private List<ProductDetails> generateProductDetails(Map<String, Product> productMap) {
        List<ProductDetails> productDetailsList = new ArrayList<>();
        for (Map.Entry<String, Product> entry : productMap.entrySet()) {
            Product amazonProduct = entry.getValue();
            ProductDetails pd = new ProductDetails(entry.getKey());
            //Populate item's title , description and price
            pd.setTitle(amazonProduct.getTitle());
            pd.setDescription(amazonProduct.getDescription());

			NumberFormat format = NumberFormat.getCurrencyInstance();
			format.setCurrency(amazonProduct.getPrice().getCurrency());
			pd.setPriceDisplay(format.format(amazonProduct.getPrice().getValue().doubleValue()));

			pd.setCurrencyCode(amazonProduct.getPrice().getCurrency().getCurrencyCode());
			pd.setPriceValue(amazonProduct.getPrice().getValue().doubleValue());
            productDetailsList.add(pd);
        }

		Log.d(TAG, "generateProductDetails" + " " + " sandbox " + PurchasingService.IS_SANDBOX_MODE + " products " + productDetailsList.size());
		return productDetailsList;
	}

	@Override
	public void onUserDataResponse(final UserDataResponse response) {
		Logger.d("onGetUserDataResponse:" + " sandbox " + PurchasingService.IS_SANDBOX_MODE + " requestId (" + response.getRequestId() + ") userIdRequestStatus: " + response.getRequestStatus() + ")");

		final UserDataResponse.RequestStatus status = response.getRequestStatus();
		// Only the listed statuses are handled; any other status leaves state unchanged.
		switch (status) {
			case SUCCESSFUL:
				amazonUserId = response.getUserData().getUserId();
				amazonMarketplace = response.getUserData().getMarketplace();
				// Set before querying, so refresh moves on to product queries rather than retrying
				// user data.
				iabAvailable = true;
				queryProductData();
				break;

			case FAILED:
			case NOT_SUPPORTED:
				iabAvailable = false;
				if (PurchasingService.IS_SANDBOX_MODE) {
					AnalyticsHelper.logCrashlyticsException(new MagicException("onUserDataResponse" + " " + "sandbox" + " " + status.name() + " " + response.toString()));
				} else {
					AnalyticsHelper.logCrashlyticsException(new MagicException("onUserDataResponse" + " " + "live" + " " + status.name() + " " + response.toString()));
				}
				break;
		}
	}

	@Override
	public void onProductDataResponse(final ProductDataResponse response) {
		Log.d(TAG, "onProductDataResponse" + " " + " sandbox " + PurchasingService.IS_SANDBOX_MODE + " " + response.toString());
		final ProductDataResponse.RequestStatus status = response.getRequestStatus();
		Logger.d("onProductDataResponse: RequestStatus (" + status + ")");

		switch (status) {
			case SUCCESSFUL:
				// An exception while building store items is logged and swallowed, and
				// iabAvailable keeps its current value.
				try {
					handleProductData(response.getProductData());
				} catch (Exception ex) {
					net.zenvevik.core.utils.Logger.e(ex);
					AnalyticsHelper.logCrashlyticsException(ex);
				}
				break;

			case FAILED:
			case NOT_SUPPORTED:
				iabAvailable = false;
				if (PurchasingService.IS_SANDBOX_MODE) {
					AnalyticsHelper.logCrashlyticsException(new MagicException("onProductDataResponse" + " " + "sandbox" + " " + PurchasingService.IS_SANDBOX_MODE + " " + status.name() + " " + response.toString()));
				} else {
					AnalyticsHelper.logCrashlyticsException(new MagicException("onProductDataResponse" + " " + "live" + " " + status.name() + " " + response.toString()));
				}
				break;
		}
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse response) {
		Log.d(TAG, "onPurchaseResponse" + " " + " sandbox " + PurchasingService.IS_SANDBOX_MODE + " " + response.getRequestStatus());
		String requestId = response.getRequestId().toString();
		String userId = response.getUserData().getUserId();
		final PurchaseResponse.RequestStatus status = response.getRequestStatus();
		Logger.d("onPurchaseResponse: requestId (" + requestId + ") userId (" + userId + ") purchaseRequestStatus (" + status + ")");
		// ALREADY_PURCHASED is handled like a failure: the callback receives false and nothing is
		// credited here.
		switch (status) {
			case SUCCESSFUL:
				final Receipt receipt = response.getReceipt();
				onPurchaseComplete(receipt);
				break;

			case ALREADY_PURCHASED:
			case INVALID_SKU:
			case FAILED:
			case NOT_SUPPORTED:
				// The callback fires and the pending state clears before logging, so the next
				// buyItem is accepted.
				onPurchaseFailed();
				if (PurchasingService.IS_SANDBOX_MODE) {
					AnalyticsHelper.logCrashlyticsException(new MagicException("onPurchaseResponse" + " " + "sandbox " + " " + status.name() + " " + response.toString()));
				} else {
					AnalyticsHelper.logCrashlyticsException(new MagicException("onPurchaseResponse" + " " + "live" + " " + status.name() + " " + response.toString()));
				}
				break;
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
		Log.d("AmazonMagicHelper", "onPurchaseUpdatesResponse" + " " + " sandbox " + PurchasingService.IS_SANDBOX_MODE + " " + response.getRequestStatus());
		Logger.d("onPurchaseUpdatesResponse: requestId (" + response.getRequestId() + ") purchaseUpdatesResponseStatus (" + response.getRequestStatus() + ") userId (" + response.getUserData().getUserId() + ")");
		final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

		switch (status) {
			case SUCCESSFUL:
				// Replays receipts from past purchases, crediting each one that is not canceled
				// and has a known SKU. No pending purchase state is touched.
				for (final Receipt receipt : response.getReceipts()) {
					handleReceipt(receipt);
				}
				// The results arrive in pages, and each further page comes back through this same
				// callback.
				if (response.hasMore()) {
					PurchasingService.getPurchaseUpdates(false);
				}

				break;

			case FAILED:
			case NOT_SUPPORTED:
				if (PurchasingService.IS_SANDBOX_MODE) {
					AnalyticsHelper.logCrashlyticsException(new MagicException("onPurchaseUpdatesResponse" + " " + "sandbox" + " " + status.name() + " " + response.toString()));
				} else {
					AnalyticsHelper.logCrashlyticsException(new MagicException("onPurchaseUpdatesResponse" + " " + "live" + " " + status.name() + " " + response.toString()));
				}
				break;
		}
	}
}
