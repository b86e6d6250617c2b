/*
 * Changelog entry pairing a version with per-locale texts, ordered as a Versionable by that
 * version alone.
 */
package com.solvavex.solitaire.cdn.pojo;

import com.solvavex.solitaire.cdn.Versionable;

@SuppressWarnings("unused")
class Changelog extends Versionable
{
    public String version;
    public LocalizedDescription[] changes;

    /**
     * Returns the first non-null text among changes whose locale prefixes localeLanguage, or null
     * when none match.
     */
    public String getMatchingDescription (String localeLanguage)
    {
        String matchingDescription = null;

        for (LocalizedDescription lcl : changes)
        {
            if (lcl != null && lcl.getMatchingDescription (localeLanguage) != null)
            {
                matchingDescription = lcl.getMatchingDescription (localeLanguage);
                break;
            }
        }

        return matchingDescription;
    }

    @Override
    public String getMinVersion ()
    {
        return version;
    }

    /**
     * A constant maximum makes every changelog compare equal on max.
     */
    @Override
    public String getMaxVersion ()
    {
        return "0.0.0.0";
    }
}
