/*
 * Rule for how far update prompting escalates, applying to app versions within its optional
 * min/max bounds. Each threshold falls back to a default constant when its field is null.
 */
package com.solvavex.solitaire.cdn.pojo;

import com.solvavex.solitaire.cdn.Versionable;

@SuppressWarnings("unused")
public class Ctrl extends Versionable
{
    protected static final int DEFAULT_MIN_DAYS_STAGE1 = 2;
    protected static final int DEFAULT_MIN_DAYS_STAGE2 = 3;
    protected static final int DEFAULT_MIN_DAYS_STAGE3 = 4;
    protected static final int DEFAULT_MIN_VIEWS_STAGE3 = 3;

    public String maxVersion;
    public String minVersion;
    public Integer daysStage1;
    public Integer daysStage2;
    public Integer daysStage3;
    public Integer viewsStage3;

    /**
     * With the default of 2, elapsedDays 2 passes and 1 does not.
     */
    public boolean isStage1 (int elapsedDays)
    {
        return elapsedDays >= (this.daysStage1 != null ? this.daysStage1 : DEFAULT_MIN_DAYS_STAGE1);
    }

    public boolean isStage2 (int elapsedDays)
    {
        return elapsedDays >= (this.daysStage2 != null ? this.daysStage2 : DEFAULT_MIN_DAYS_STAGE2);
    }

    /**
     * && binds tighter than ||, so this reads as (stage 2 reached and enough Wi-Fi views today) or
     * the stage 3 day threshold reached. With defaults: 3 days and 3 views gives true, 4 days with
     * 0 views gives true, 2 days with 5 views gives false.
     */
    public boolean isStage3 (int elapsedDays, int viewsWifiToday)
    {
        return this.isStage2(elapsedDays) &&
                viewsWifiToday >= (this.viewsStage3 != null ? this.viewsStage3 : DEFAULT_MIN_VIEWS_STAGE3) ||
                        elapsedDays >= (this.daysStage3 != null ? this.daysStage3 : DEFAULT_MIN_DAYS_STAGE3);
    }

    @Override
    public String getMinVersion ()
    {
        return minVersion;
    }

    @Override
    public String getMaxVersion ()
    {
        return maxVersion;
    }

    /**
     * Lists only non-null fields, each with a leading space, and returns "[empty match]" when none
     * are set.
     */
    public String toString ()
    {
        StringBuilder sb = new StringBuilder ();
        if (this.minVersion != null) sb.append (" min ").append (this.minVersion);
        if (this.maxVersion != null) sb.append (" max ").append (this.maxVersion);
        if (this.daysStage1 != null) sb.append (" ds1 ").append (this.daysStage1);
        if (this.daysStage2 != null) sb.append (" ds2 ").append (this.daysStage2);
        if (this.daysStage3 != null) sb.append (" ds3 ").append (this.daysStage3);
        if (this.viewsStage3 != null) sb.append (" vs3 ").append (this.viewsStage3);

        return sb.length () == 0 ?  "[empty match]" : sb.toString ();
    }
}
