/*
 * Describes one sale entry as Gson deserializes it in Sales: a server id, SKUs, a package file,
 * start and end times and an MD5, plus local fields for the status and an override start. Ordering
 * and all duration math go through getRealStart, which prefers localStart over start. Setting
 * localStart therefore moves the sale both in sort order and in active-time calculations.
 */
package com.solvavex.solitaire.sales.cdn;

import java.io.Serializable;

public class SaleInfo implements Comparable<SaleInfo>, Serializable {
    private Long id;
    private String sku;
    private String file;
    private Long start;
    private Long end;
    //overriden by local start if not null
    private Long localStart;
    private String md5;
    private SaleStatus localStatus;
    private String localWebUrl;
    private String sku_old;
    private String sku_dolphin;

    public SaleInfo() {

    }

    /**
     * Orders ascending by effective start; Collections.sort in Sales uses this ordering.
     */
    @Override
    public int compareTo(SaleInfo another) {
        long myStart = getRealStart();
        long anotherStart = another.getRealStart();
        return myStart < anotherStart ? -1 : (myStart == anotherStart ? 0 : 1);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getOldSku() {
        return sku_old;
    }

    public void setSkuOld(String skuOld) {
        this.sku_old = skuOld;
    }

    public String getSku_dolphin() {
        return sku_dolphin;
    }

    public void setSku_dolphin(String sku_dolphin) {
        this.sku_dolphin = sku_dolphin;
    }

    public String getFileName() {
        return file;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public void setEnd(Long end) {
        this.end = end;
    }

    public Long getStart() {
        return start;
    }

    public Long getEnd() {
        return end;
    }

    public Long getLocalStart() {
        return localStart;
    }

    public void setLocalStart(Long localStart) {
        this.localStart = localStart;
    }

    public String getMD5() {
        return md5;
    }

    public SaleStatus getStatus() {
        return localStatus;
    }

    public void setStatus(SaleStatus status) {
        this.localStatus = status;
    }

    public boolean isDownloaded() {
        return localStatus == SaleStatus.LOAD_OK;
    }

    public boolean isUnzipped() {
        return localStatus == SaleStatus.UNZIP_OK;
    }

    public String getSku() {
        return sku;
    }

    private long getActiveDuration() {
        return getDuration(getRealStart(), end);
    }

    /**
     * Clips the sale's active window to [startPeriod, endPeriod] and returns the length of the
     * overlap. It returns 0 when the sale has no positive duration or the period is empty. For
     * example, a sale at 100..200 with a period of 150..300 gives start 150, end 200 and a result
     * of 50.
     */
    public long getActiveDuration(long startPeriod, long endPeriod) {
        long activeDuration = 0;
        if (getActiveDuration() != 0 && endPeriod > startPeriod) {
            long startTime = getRealStart();
            if (startTime <= startPeriod) startTime = startPeriod;
            long endTime = end < endPeriod ? end : endPeriod;
            activeDuration = getDuration(startTime, endTime);
        }
        return activeDuration;
    }

    public Long getRealStart() {
        return localStart != null ? localStart : start;
    }

    /**
     * A null or zero value at either end counts as unknown and yields 0; a negative span is
     * clamped to 0.
     */
    private Long getDuration(Long start, Long end) {
        if (start == null
                || end == null
                || start == 0
                || end == 0) return 0l;

        Long dur = end - start;
        dur = dur > 0 ? dur : 0;

        return dur;
    }

    @Override
    public String toString() {
        return "{ " + id + " , " + sku + " , " + start + " , " + end + " , " + getStatus() + " }";
    }

    /**
     * Download-and-unzip lifecycle. isDownloaded and isUnzipped each test a single state, so a
     * sale that is UNZIP_OK does not report isDownloaded.
     */
    public enum SaleStatus {NEW, LOADING, LOAD_ERROR, LOAD_OK, UNZIPPING, UNZIP_ERROR, UNZIP_OK}
}
