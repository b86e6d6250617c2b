/*
 * Turns a list of product details into MagicStoreItem objects and files each one into
 * audience-specific lists that callers read back through the getters. buildStoreItems parses every
 * SKU with generateItemFromSku, copies title, description and price data onto the result, indexes
 * it by id, and then places it in at most one list. The order of the flag checks sets the
 * precedence between lists. The getters return whatever the last build produced, so they return
 * null until buildStoreItems has run once.
 */
package com.solvavex.solitaire.magic;

import com.solvavex.build.Config;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.models.MagicStoreItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoreItemsHelper {

    private List<MagicStoreItem> regularStoreItems;
    private List<MagicStoreItem> regularSaleStoreItems;
    private List<MagicStoreItem> dolphinStoreItems;
    private List<MagicStoreItem> dolphinSaleStoreItems;
    private List<MagicStoreItem> nonPayerSaleStoreItems;
    private List<MagicStoreItem> scheduledSaleStoreItems;
    private List<MagicStoreItem> scheduledSaleStoreItemsDolphin;
    private List<MagicStoreItem> zeroMagicRegularStoreItems;
    private List<MagicStoreItem> zeroMagicDolphinStoreItems;
    private List<MagicStoreItem> upsellRegularStoreItems;
    private List<MagicStoreItem> upsellDolphinStoreItems;
    /**
     * Keyed by item id, which is the SKU. If a SKU repeats, the later item replaces the earlier
     * one here, but both stay in their list.
     */
    private Map<String, MagicStoreItem> availableItems;

    public void buildStoreItems(List<ProductDetails> itemsDetails) {
        availableItems = new HashMap<>();

        regularStoreItems = new ArrayList<>();
        regularSaleStoreItems = new ArrayList<>();
        dolphinStoreItems = new ArrayList<>();
        dolphinSaleStoreItems = new ArrayList<>();
        nonPayerSaleStoreItems = new ArrayList<>();
        scheduledSaleStoreItems = new ArrayList<>();
        // When the feature is off, this list is not created and keeps its previous value, which is
        // null before the first build.
        if (Config.enabled(FeatureDef.FT_ENABLE_DOLPHIN_SALE_PACKAGE))
            scheduledSaleStoreItemsDolphin = new ArrayList<>();
        zeroMagicRegularStoreItems = new ArrayList<>();
        zeroMagicDolphinStoreItems = new ArrayList<>();
        upsellRegularStoreItems = new ArrayList<>();
        upsellDolphinStoreItems = new ArrayList<>();

        for (ProductDetails details : itemsDetails) {

            // An item is returned even when the SKU does not match the pattern. It then has every
            // audience flag false and ends up only in availableItems.
            MagicStoreItem item = generateItemFromSku(details.getSku());
            item.setDescription(details.getDescription());
            item.setPriceDisplay(details.getPriceDisplay());
            item.setCurrency(details.getCurrencyCode());
            item.setPriceValue(details.getPriceValue());
            item.setName(details.getTitle());
            availableItems.put(item.getId(), item);

            // Upsell is checked first, so it wins over zero-magic, non-payer and scheduled. For
            // example, a dolphins upsell SKU goes only to upsellDolphinStoreItems.
            if (item.isUpsell()) {
                if (item.isDolphin())
                    upsellDolphinStoreItems.add(item);
                else
                    upsellRegularStoreItems.add(item);

            } else if (item.isZeroMagic()) {
                if (item.isDolphin())
                    zeroMagicDolphinStoreItems.add(item);
                else
                    zeroMagicRegularStoreItems.add(item);
            } else if (item.isNonPayer() || item.isScheduledSale()) {
                if (item.isNonPayer()) {
                    nonPayerSaleStoreItems.add(item);
                } else {
                    if (!item.isDolphin()) {
                        scheduledSaleStoreItems.add(item);
                    } else {
                        // Dolphin scheduled items are dropped from the lists when the feature is
                        // off, but they stay reachable through getStoreItem.
                        if (Config.enabled(FeatureDef.FT_ENABLE_DOLPHIN_SALE_PACKAGE))
                            scheduledSaleStoreItemsDolphin.add(item);
                    }
                }
            } else {
                if (item.isDolphin()) {
                    if (item.isMegaDay())
                        dolphinSaleStoreItems.add(item);
                    else
                        dolphinStoreItems.add(item);
                } else {
                    // Items with neither the dolphin flag nor the regular-user flag, such as the
                    // test SKU, join no list.
                    if (item.isRegularuser()) {
                        if (item.isMegaDay()) {
                            regularSaleStoreItems.add(item);
                        } else {
                            regularStoreItems.add(item);
                        }
                    }
                }
            }
        }

        // compareTo orders by quantity, largest first. The upsell lists are not sorted and keep
        // input order.
        Collections.sort(regularStoreItems);
        Collections.sort(regularSaleStoreItems);
        Collections.sort(dolphinStoreItems);
        Collections.sort(dolphinSaleStoreItems);
        Collections.sort(nonPayerSaleStoreItems);
        Collections.sort(scheduledSaleStoreItems);
        Collections.sort(zeroMagicRegularStoreItems);
        Collections.sort(zeroMagicDolphinStoreItems);
        if (Config.enabled(FeatureDef.FT_ENABLE_DOLPHIN_SALE_PACKAGE))
            Collections.sort(scheduledSaleStoreItemsDolphin);
    }

    public MagicStoreItem generateItemFromSku(String sku) {
        MagicStoreItem item = new MagicStoreItem(sku);

        // Test version of product

        if (sku.equals("android.test.purchased")) {
            // The test SKU gets a fixed quantity of 10 and no audience flag.
            item.setQuantity(10);
            item.setMegaDay(false);
            return item;
        }

        // Nominal product sku
        Pattern p = Pattern.compile("^(\\d+)_(?:(\\d+)_)?magic_(dolphins|regularuser|nonpayer|scheduled)_(?:(normalday|megaday|sale|zerom|upsell)\\w*$)\\w*$");
        // Example: "500_300_magic_regularuser_megaday" gives group 1 = 500, group 2 = 300, group 3
        // = regularuser and group 4 = megaday. That yields quantity 500, originalQuantity 300,
        // megaDay true and regularuser true.
        Matcher m = p.matcher(sku);
        if (m.find()) {
            MatchResult result = m.toMatchResult();
            // A digit run outside int range makes parseInt throw NumberFormatException, which
            // aborts the whole build.
            item.setQuantity(Integer.parseInt(result.group(1)));
            if (result.group(2) != null) {
                item.setOriginalQuantity(Integer.parseInt(result.group(2)));
                // Mega-day is driven only by the presence of a second number. The "megaday" and
                // "normalday" suffixes set nothing themselves.
                item.setMegaDay(true);
            }
            if ("regularuser".equals(result.group(3))) {
                item.setRegularuser(true);
            }
            if ("dolphins".equals(result.group(3))) {
                item.setDolphin(true);
            }
            if ("nonpayer".equals(result.group(3))) {
                item.setNonPayer(true);
            }
            if ("scheduled".equals(result.group(3))) {
                item.setScheduledSale(true);
            }
            if ("zerom".equals(result.group(4))) {
                item.setZeroMagic(true);
            }
            if ("upsell".equals(result.group(4))) {
                item.setUpsell(true);
            }
            // A "sale" suffix marks the item as scheduled, so it is routed with the scheduled
            // items, not the mega-day lists.
            if ("sale".equals(result.group(4))) {
                item.setScheduledSale(true);
            }
        }
        return item;
    }

    /**
     * dolf picks dolphin versus regular and mega picks the sale list versus the normal list. Both
     * choices return null before the first build.
     */
    public List<MagicStoreItem> getStoreItems(boolean mega, boolean dolf) {
        return dolf ? (mega ? dolphinSaleStoreItems : dolphinStoreItems) : (mega ? regularSaleStoreItems : regularStoreItems);
    }

    public List<MagicStoreItem> getZeroMagicStoreItems(boolean dolf) {
        return dolf ? zeroMagicDolphinStoreItems : zeroMagicRegularStoreItems;
    }

    public int countAvailableItems() {
        return availableItems != null ? availableItems.size() : 0;
    }

    public MagicStoreItem getStoreItem(String id) {
        return availableItems != null && id != null ? availableItems.get(id) : null;
    }

    public List<MagicStoreItem> getUpsellItems(boolean dolf) {
        return dolf ? upsellDolphinStoreItems : upsellRegularStoreItems;
    }

}
