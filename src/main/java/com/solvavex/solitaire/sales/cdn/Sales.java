/*
 * Holds the list of SaleInfo entries parsed from a JSON array with Gson, sorted by effective
 * start, and answers queries by id, time and SKU. A parse or sort failure leaves an empty list
 * instead of throwing, and isValid also rejects lists with repeated ids. Two Sales instances are
 * combined in three ways: getLocalProperties copies statuses from a local copy onto this list,
 * removeCommonSales subtracts by id, and addAllUnique merges by id.
 */
package com.solvavex.solitaire.sales.cdn;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Sales {
    List<SaleInfo> mSaleList;

    /**
     * Sales missing from localSales are marked NEW, and matched ones take the local status, so
     * download and unzip progress carries over to the new list.
     */
    public void getLocalProperties(Sales localSales) {
        for (SaleInfo sale : getSaleList()) {
            int pos = localSales.indexOf(sale);
            if (pos < 0) {
                sale.setStatus(SaleInfo.SaleStatus.NEW);
            } else {
                SaleInfo localSale = localSales.getSale(pos);
                sale.setStatus(localSale.getStatus());
            }
        }
    }

    public String getPackageName(long saleId) {
        return getSale(saleId).getFileName();
    }

    /**
     * Returns the first sale in start order whose [start, end] includes utc, with both ends
     * inclusive. It tests the server start, not localStart.
     */
    public Long getActiveSaleId(long utc) {
        if (mSaleList != null) {
            for (SaleInfo sale : mSaleList) {
                if (sale.getStart() <= utc && sale.getEnd() >= utc) {
                    return sale.getId();
                }
            }
        }
        return null;
    }

    /**
     * Only sales that are already unzipped count as upcoming, and the first match in start order
     * wins.
     */
    public Long getUpcomingSaleId(long utc) {

        for (SaleInfo sale : mSaleList) {
            if (sale.getStart() >= utc && sale.isUnzipped()) {
                return sale.getId();
            }
        }
        return null;
    }

    public Sales(String json) {
        setSaleList(json);
    }

    public String getSaleListJson() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(mSaleList);
    }

    public void setSaleList(String json) {
        try {
            Type listType = new TypeToken<ArrayList<SaleInfo>>() {
            }.getType();

            Gson gson = new GsonBuilder().create();

            // Sorting right after parsing orders the list by getRealStart. The first-match loops
            // in getActiveSaleId and getUpcomingSaleId, and the running offset in
            // getTotalActiveDuration, depend on that order.
            mSaleList = gson.fromJson(json, listType);
            Collections.sort(mSaleList);
        } catch (Exception e) {
            e.printStackTrace();
            mSaleList = new ArrayList<>();
        }
    }

    public boolean hasSaleInfo() {
        return mSaleList!=null && mSaleList.size()!=0;
    }

    public List<Long> getIdList() {
        List<Long> idList = new ArrayList<>();
        for (SaleInfo sale : mSaleList) {
            idList.add(sale.getId());
        }
        return idList;
    }

    public int getSize() {
        return mSaleList != null ? mSaleList.size() : 0;
    }

    public List<SaleInfo> getSaleList() {
        return mSaleList;
    }

    private int indexOf(SaleInfo saleInfo) {
        return saleInfo == null ? -1 : indexOf(saleInfo.getId());
    }

    /**
     * Linear scan by id; returns -1 when the list is null or has no match.
     */
    private int indexOf(long id) {
        int pos = -1;
        if (mSaleList != null) {
            for (SaleInfo sale : mSaleList) {
                if (sale.getId() == id) {
                    pos = mSaleList.indexOf(sale);
                    break;
                }
            }
        }
        return pos;
    }

    private void addSale(SaleInfo saleInfo) {
        if (mSaleList == null) mSaleList = new ArrayList<SaleInfo>();
        mSaleList.add(saleInfo);
    }

    private SaleInfo getSale(int pos) {
        return mSaleList == null ? null : mSaleList.get(pos);
    }

    public SaleInfo getSale(long id) {
        SaleInfo saleInfo = null;
        if (mSaleList != null) {
            int pos = indexOf(id);
            if (pos >= 0) saleInfo = mSaleList.get(pos);
        }
        return saleInfo;
    }

    public Set<String> getSkuList() {
        Set<String> skuList = new HashSet<>();
        for (SaleInfo sale : mSaleList) {
            if (sale.getSku() != null && !sale.getSku().isEmpty()) skuList.add(sale.getSku());
            if (!TextUtils.isEmpty(sale.getSku_dolphin())) skuList.add(sale.getSku_dolphin());
        }
        return skuList;
    }

    /**
     * Sums each sale's overlap with the window and advances the window start by each overlap, so
     * later sales count only time after it. For example, with a window of 0..100 and sales at
     * 10..40 and 30..60, the first sale adds 30 and moves the start to 30. The second then
     * overlaps 30..60 and adds 30, for a total of 60.
     */
    public long getTotalActiveDuration(long startTime, long endTime) {
        long activeDuration = 0;
        if (mSaleList != null) {
            long startOffset = startTime;
            for (SaleInfo sale : mSaleList) {
                long dur = sale.getActiveDuration(startOffset, endTime);
                startOffset += dur;
                activeDuration += dur;
                if (startOffset>endTime) break;
            }
        }

        return activeDuration;
    }

    /**
     * Removes every sale whose id equals an id in sales, treating two null ids as equal.
     */
    public void removeCommonSales(Sales sales) {
        if (mSaleList != null) {
            List<SaleInfo> tbremoved = new ArrayList<>();
            for (SaleInfo me : mSaleList) {
                for (SaleInfo him : sales.getSaleList()) {
                    if (me.getId() == null ? him.getId() == null : me.getId().equals(him.getId())) {
                        tbremoved.add(me);
                    }
                }
            }
            mSaleList.removeAll(tbremoved);
        }
    }

    /**
     * Appends sales whose id is not already here. The list is not re-sorted afterwards, and
     * nothing is added when this list is null.
     */
    public void addAllUnique(Sales sales) {
        if (mSaleList != null && sales != null && sales.getSaleList() != null) {
            List<SaleInfo> tbAdded = new ArrayList<>();
            for (SaleInfo saleInfo : sales.getSaleList()) {
                if (indexOf(saleInfo.getId()) < 0) {
                    tbAdded.add(saleInfo);
                }
            }
            mSaleList.addAll(tbAdded);
        }
    }

    @Override
    public String toString() {
        return getSaleListJson();
    }

    public boolean isValid() {
        return mSaleList!=null && !hasDuplicateIds();
    }

    /**
     * Compares every ordered pair of distinct positions, so the cost is quadratic in the list
     * size.
     */
    private boolean hasDuplicateIds() {
        if (mSaleList != null) {
            for (int i = 0; i < mSaleList.size(); i++) {
                for (int j = 0; j < mSaleList.size(); j++) {
                    if (j == i) continue;
                    if (mSaleList.get(i).getId().equals(mSaleList.get(j).getId())) return true;
                }
            }
        } else {
            return false;
        }

        return false;
    }
}
