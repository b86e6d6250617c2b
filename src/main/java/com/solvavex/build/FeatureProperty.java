/*
 * Defines one check per property that decides whether a Feature applies on this device. Each
 * constant builds an anonymous FeatureValidator, and setProperty links the two in both directions
 * before any check runs; validate() then only delegates. Every check reads the value stored under
 * the constant's own name, typed by its validator. A check passes when that value is absent, so
 * only a present value can make it fail.
 */
package com.solvavex.build;

import android.content.Context;

import com.solvavex.android.util.Utils;
import com.solvavex.build.custom.Validator;
import com.solvavex.solitaire.analytics.AnalyticsHelper;
import com.solvavex.solitaire.analytics.EventDefinitions;
import com.solvavex.solitaire.helpers.StatsHelper;
import com.solvavex.solitaire.magic.MagicHelper;

import java.util.concurrent.TimeUnit;

import net.zenvevik.android.utils.Logger;

public enum FeatureProperty {
    /**
     * The value is in seconds, while elapsed time since first launch is in milliseconds. With
     * 86400 and a first launch two hours ago, diff is 7,200,000 − 86,400,000 = −79,200,000, so the
     * check fails; it passes only once elapsed time strictly exceeds the minimum.
     */
    minTimeSpent(new FeatureValidator<Long>(Long.class) {
        @Override
        public boolean validate(Context c, Feature f) {
            boolean validity = true;
            Long minTimeSpent = (Long) f.get(name(), getPropertyClass());
            if (minTimeSpent != null) {
                long currentTimeSpent = System.currentTimeMillis() - StatsHelper.getPrefMilisFirstAppLaunch(c);
                long diff = currentTimeSpent - TimeUnit.SECONDS.toMillis(minTimeSpent);
                if (diff <= 0) {
                    Logger.d("need to spend " + TimeUnit.MILLISECONDS.toDays(diff));
                    validity = false;
                }
            }
            return validity;
        }
    }),
    /**
     * Passes only while elapsed time since first launch is strictly below the limit in seconds, so
     * reaching the limit exactly already fails.
     */
    maxTimeSpent(new FeatureValidator<Long>(Long.class) {
        @Override
        public boolean validate(Context c, Feature f) {
            boolean validity = true;
            Long maxTimeSpent = (Long) f.get(name(), getPropertyClass());
            if (maxTimeSpent != null) {
                long currentTimeSpent = System.currentTimeMillis() - StatsHelper.getPrefMilisFirstAppLaunch(c);
                if (currentTimeSpent >= TimeUnit.SECONDS.toMillis(maxTimeSpent)) {
                    validity = false;
                }
            }
            return validity;
        }
    }),
    /**
     * The value is an epoch time in seconds, since it is compared against currentTimeMillis. The
     * feature is valid only once now is strictly past it, so a start equal to now fails.
     */
    start(new FeatureValidator<Long>(Long.class) {
        @Override
        public boolean validate(Context c, Feature f) {
            boolean validity = true;

            Long startDate = f.get(name(), Long.class);
            if (startDate != null) {
                long start = System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(startDate);
                if (start <= 0) {
                    Logger.d(f.getName() + " start off by " + TimeUnit.MILLISECONDS.toDays(start) + " days");
                    validity = false;
                }
            }
            return validity;
        }

    }),
    /**
     * Also epoch seconds: valid only while now is strictly before the end. Together with start,
     * the window excludes both of its bounds.
     */
    end(new FeatureValidator<Long>(Long.class) {
        @Override
        public boolean validate(Context c, Feature f) {
            boolean validity = true;

            Long endDate = f.get(name(), Long.class);
            if (endDate != null) {
                long end = TimeUnit.SECONDS.toMillis(endDate) - System.currentTimeMillis();
                if (end <= 0) {
                    Logger.d(f.getName() + " end off by " + TimeUnit.MILLISECONDS.toDays(end) + " days");
                    validity = false;
                }
            }
            return validity;
        }
    }),
    /**
     * Calls Utils.isNewerOrEqual with the running app's version name first and the configured
     * version second; minVersion below swaps that order.
     */
    maxVersion(new FeatureValidator<String>(String.class) {
        @Override
        public boolean validate(Context c, Feature f) {
            String version = f.get(name(), String.class);
            return version == null ? true : Utils.isNewerOrEqual(Utils.getAppVersionName(c), version);
        }
    }),
    minVersion(new FeatureValidator<String>(String.class) {
        @Override
        public boolean validate(Context c, Feature f) {
            String version = f.get(name(), String.class);
            return version == null ? true : Utils.isNewerOrEqual(version, Utils.getAppVersionName(c));
        }
    }),
    /**
     * A required status of payer is met by both payer and dolphin users. Any other required status
     * needs an exact match, so non_payer fails for a dolphin user.
     */
    payingStatus(new FeatureValidator<String>(String.class) {
        @Override
        public boolean validate(Context c, Feature f) {
            boolean validity = true;


            EventDefinitions.PayingStatus neededStatus, userLevel = EventDefinitions.PayingStatus.non_payer;
            String neededLevel = f.get(name(), String.class);
            if (neededLevel != null) {
                try {
                    // valueOf throws IllegalArgumentException for a string that names no status;
                    // the exception is logged and the check passes. The null-Context test comes
                    // after parsing, so an unknown string passes even without a Context.
                    neededStatus = EventDefinitions.PayingStatus.valueOf(neededLevel);
                    if (neededStatus == null)
                        return validity;

                    if (c == null)
                        return false;
                } catch (IllegalArgumentException e) {
                    AnalyticsHelper.logCrashlyticsException(e);
                    return validity;
                }
                userLevel = MagicHelper.getStatus(c);
                Logger.d("user is " + userLevel + " needed " + neededStatus);
                if (neededStatus == EventDefinitions.PayingStatus.payer) {
                    validity = userLevel == EventDefinitions.PayingStatus.payer || userLevel == EventDefinitions.PayingStatus.dolphin;
                    Logger.d(" payngStatus validated " + validity);
                } else {
                    validity = userLevel == neededStatus;
                }
            }
            return validity;
        }
    }),
    /**
     * Compares the version code recorded at first launch with the minimum. With a minimum of 120,
     * an install recorded at 118 fails and one at 120 passes.
     */
    minInstallVersion(new FeatureValidator<Integer>(Integer.class) {
        @Override
        public boolean validate(Context c, Feature f) {
            boolean validity = true;
            Integer minVersion = f.get(name(), Integer.class);
            if (minVersion != null) {
                Integer installVersionCode = StatsHelper.getFirstLaunchVersionCode(c);
                validity = installVersionCode >= minVersion;
            }
            return validity;

        }
    });

    /**
     * Filled in by FeatureValidator.setProperty while the constant is constructed.
     */
    Validator validator;


    /**
     * Wires both directions in one call: setProperty stores this constant in the validator, then
     * calls setValidator back on it.
     */
    FeatureProperty(FeatureValidator v) {
        v.setProperty(this);
    }

    protected void setValidator(Validator v) {
        this.validator = v;
    }

    public Validator getValidator() {
        return validator;
    }

    /**
     * Delegates to the validator wired at construction; each property checks only its own value.
     */
    public boolean validate(Context c, Feature f) {
        return getValidator().validate(c, f);
    }
}
