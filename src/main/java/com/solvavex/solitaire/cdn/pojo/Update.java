/*
 * Describes an available release and how insistently to prompt for it. getStage picks the first
 * Ctrl whose bounds match the running app and maps elapsed days, today's Wi-Fi views and the
 * caller's flags to a Nagging stage. getDescription joins changelog texts for a locale, falling
 * back to English, as lines or an HTML table. getMatch and the changelog lookup sort their arrays
 * in place whenever they run, so stored order changes after first use.
 */
package com.solvavex.solitaire.cdn.pojo;

import com.solvavex.android.util.Utils;
import com.solvavex.build.Feature;
import com.solvavex.build.FeatureDef;
import com.solvavex.solitaire.behaviour.update.Nagging;

import java.util.Arrays;
import java.util.Comparator;

import net.zenvevik.android.utils.Logger;

@SuppressWarnings("unused")
public class Update
{
    Long utcLive;
    String releaseVersion;
    Changelog[] changelog;
    Config config;
    Ctrl[] ctrl;
    /**
     * Nested settings block, turned into a feature by getConfig and checked by the outer
     * Config.hasUpdateConfig.
     */
    class Config
    {
        public Boolean displayNaggingOnEndGame;
    }


    /**
     * Sample of the update JSON, using the same field names as this class.
     */
    public static final String UPDATE_EX = "\"update\" : {\n" +
            "    \"config\" : {\n" +
            "      \"displayNaggingOnEndGame\" : false\n" +
            "    },\n" +
            "    \"releaseVersion\" : \"1.0.22\",\n" +
            "    \"changelog\" : [\n" +
            "      {\n" +
            "        \"version\" : \"1.0.22\",\n" +
            "        \"changes\" : [\n" +
            "          {\n" +
            "            \"locale\" : \"en\",\n" +
            "            \"description\" : \"You can now play in Landscape on tablets!\n" +
            "In this version, the Statistics have been reset, and are now linked to your facebook account.\n" +
            "Keep in mind that games played while not logged in with facebook will be attributed to the next account that is used.\"\n" +
            "          }\n" +
            "        ]\n" +
            "      }\n" +
            "    ],\n" +
            "    \"ctrl\" : [\n" +
            "      {\n" +
            "        \"minVersion\" : \"1.0.21\",\n" +
            "        \"daysStage1\" : 2,\n" +
            "        \"daysStage2\" : 3\n" +
            "        \"daysStage3\" : 4,\n" +
            "        \"viewsStage3\" : 3\n" +
            "      },\n" +
            "      {\n" +
            "        \"daysStage1\" : 2,\n" +
            "        \"daysStage2\" : 3\n" +
            "        \"daysStage3\" : 4,\n" +
            "        \"viewsStage3\" : 3\n" +
            "      }\n" +
            "    ]\n" +
            "  }";


    /**
     * Stage 3 is considered only when canBlock and hasWifiConnection are both true; otherwise
     * checks fall through to stage 2, stage 1, then NO_UPDATE, which is also returned when no Ctrl
     * matches.
     */
    public Nagging.UpdateStage getStage (String appVersion, int elapsedDays, int viewsOnWifiToday, boolean hasWifiConnection, boolean canBlock)
    {
        Ctrl match = this.getMatch (appVersion);
        Nagging.UpdateStage stage;

        if (match == null)
        {
            Logger.d ("no match found for control object ");
            stage = Nagging.UpdateStage.NO_UPDATE;
        }
        else
        {
            Logger.d ("appVersion " + appVersion + " elapsedDays " + elapsedDays + " viewsOnWifiToday " + viewsOnWifiToday);
            Logger.d ("ctrl " + match);

            stage = canBlock && hasWifiConnection && match.isStage3 (elapsedDays, viewsOnWifiToday) ?
                            Nagging.UpdateStage.Stage3 :
                    match.isStage2 (elapsedDays) ?
                            Nagging.UpdateStage.Stage2 :
                    match.isStage1 (elapsedDays) ?
                            Nagging.UpdateStage.Stage1 :
                            Nagging.UpdateStage.NO_UPDATE;
        }

        return stage;
    }

    public Feature[] getConfig ()
    {
        // A null config yields an empty array; otherwise exactly one Feature carrying
        // displayNaggingOnEndGame, which may itself be null.
        return config == null ? new Feature[0] : new Feature[]{new Feature (FeatureDef.FT_NAGGING_DISPLAY_ENDGAME, config.displayNaggingOnEndGame)};
    }

    /**
     * Retries with "en" when the requested language produced no text; returns null when neither
     * does.
     */
    public String getDescription (String currentVersion, String localeLanguage, boolean html)
    {
        String description = this.getMatchingDescription (currentVersion, localeLanguage, html);
        if (description == null)
        {
            description = this.getMatchingDescription (currentVersion, "en", html);
        }
        return description;
    }

    public String getReleaseVersion ()
    {
        return releaseVersion;
    }

    /**
     * Delegates to Ctrl.compareTo, so it orders the same as the natural ordering getMatch sorts
     * by.
     */
    Comparator<Ctrl> matchComparator = new Comparator<Ctrl> ()
    {
        @Override
        public int compare (Ctrl lhs, Ctrl rhs)
        {
            return lhs.compareTo (rhs);
        }
    };

    public Ctrl getMatch (String curentVersion)
    {
        if (this.ctrl == null || this.ctrl.length == 0)
        {
            return null;
        }

        // Sorting puts entries with a minVersion ahead of those without, so an unbounded entry
        // acts as fallback: in UPDATE_EX the entry with minVersion 1.0.21 is tried first, and any
        // version it rejects reaches the bound-free entry, whose matches is always true.
        Arrays.sort (ctrl);

        for (Ctrl i : this.ctrl)
        {
            if (i.matches (curentVersion))
            {
                return i;
            }
        }
        return null;
    }

    /**
     * False when either version is null; otherwise the result of
     * Utils.isVersionNewer(currentVersion, releaseVersion).
     */
    public boolean hasNewerVersion (String currentVersion)
    {
        boolean newer;
        if (this.releaseVersion == null)
        {
            newer = false;
        }
        else if (currentVersion == null)
        {
            newer = false;
        }
        else
        {
            newer = Utils.isVersionNewer (currentVersion, this.releaseVersion);
            Logger.d ("hasNewerVersion " + currentVersion + " " + this.releaseVersion + " -> " + newer);
        }

        return newer;
    }

    private String getMatchingDescription (String versionName, String localeLanguage, boolean html)
    {
        String result = null;

        if (this.changelog != null)
        {
            // Sorts by changelog version through Versionable.compareTo; entries with a null
            // version end up last.
            Arrays.sort (this.changelog);
            StringBuilder sb = new StringBuilder ();

            for (Changelog cl : changelog)
            {
                // Stops at the first entry for which Utils.isVersionNewer(versionName, cl.version)
                // is false; later entries are not examined.
                if (!Utils.isVersionNewer (versionName, cl.version)) break;
                String localized = cl.getMatchingDescription (localeLanguage);
                if (localized != null)
                {
                    // Text mode separates entries with a newline, so matches A and B give "A\nB";
                    // HTML mode opens the table on the first row and adds one row per entry with
                    // the version in bold.
                    if (sb.length () > 0 && !html) sb.append ("\n");
                    if (html)
                    {
                        if (sb.length () == 0) sb.append ("<table cellspacing=\"2em\">");
                        sb.append ("<tr>");
                        sb.append ("<td valign=\"top\">").append ("<b>").append (cl.version).append ("</b>").append ("</td>");
                        sb.append ("<td>").append (localized).append ("</td>");
                        sb.append ("</tr>");
                    }
                    else
                    {
                        sb.append (localized);
                    }
                }
            }
            if (html && sb.length () != 0) sb.append ("</table>");

            // Leaves result null when nothing was appended, which lets getDescription retry with
            // English.
            if (sb.length () != 0) result = sb.toString ();
        }

        return result;
    }
}
