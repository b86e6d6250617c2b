/*
 * Text for one locale, returned only when that locale prefixes the requested language.
 */
package com.solvavex.solitaire.cdn.pojo;

public class LocalizedDescription
{
    public String locale;
    public String description;

    public String getMatchingDescription (String localeLanguage)
    {
        return locale != null && description != null && localeLanguage.startsWith (locale) ? description : null;
    }
}
