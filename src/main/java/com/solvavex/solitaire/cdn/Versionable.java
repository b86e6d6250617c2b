/*
 * Gives version-bounded records a natural order and a range test. Subclasses supply optional min
 * and max version strings; compareTo orders by minimum first and uses the maximum only to break
 * ties. matches reports whether a version falls inside the bounds, treating a null bound as open,
 * with every comparison going through Utils.isVersionNewer or Utils.isNewerOrEqual.
 */
package com.solvavex.solitaire.cdn;

import com.solvavex.android.util.Utils;

public abstract class Versionable implements Comparable<Versionable>
{
    public abstract String getMinVersion ();
    public abstract String getMaxVersion ();

    /**
     * Returns 0 when both minimums are null or equal strings, -1 when only the other's is null,
     * and 1 when only this one's is null, so records without a minimum sort last; otherwise -1
     * when Utils.isVersionNewer(this min, other min) is false, else 1.
     */
    public int compareByMinTo (Versionable to)
    {
        int comp = 1;

        if (this.getMinVersion () == null && to.getMinVersion () == null)
        {
            comp = 0;
        }
        else if (this.getMinVersion () != null)
        {
            if (to.getMinVersion () == null)
            {
                comp = -1;
            }
            else if (this.getMinVersion ().compareTo (to.getMinVersion ()) == 0)
            {
                comp = 0;
            }
            else
            {
                boolean higher = Utils.isVersionNewer (this.getMinVersion (), to.getMinVersion ());
                if (!higher) comp = -1;
            }
        }

        return comp;
    }

    /**
     * Unlike the minimum, a null maximum sorts first: -1 when only this one's is null, 1 when only
     * the other's is null.
     */
    public int compareByMaxTo (Versionable to)
    {
        int comp = 1;

        if (this.getMaxVersion () == null && to.getMaxVersion () == null)
        {
            comp = 0;
        }
        else if (this.getMaxVersion () == null)
        {
            comp = -1;
        }
        else if (to.getMaxVersion () != null)
        {
            if (to.getMaxVersion ().equals (this.getMaxVersion ()))
            {
                comp = 0;
            }
            else
            {
                boolean higher = Utils.isVersionNewer (this.getMaxVersion (), to.getMaxVersion ());
                if (!higher) comp = -1;
            }
        }

        return comp;
    }

    @Override
    public int compareTo (Versionable to)
    {
        int comp = this.compareByMinTo (to);
        if (comp == 0)
        {
            comp = this.compareByMaxTo (to);
        }

        return comp;
    }

    public boolean matches (String version)
    {
        boolean aboveMin = true;
        boolean underMax = true;
        if (this.getMinVersion () != null)
        {
            aboveMin = Utils.isNewerOrEqual (this.getMinVersion (), version);
        }
        if (this.getMaxVersion () != null)
        {
            underMax = Utils.isNewerOrEqual (version, this.getMaxVersion ());
        }

        return aboveMin && underMax;
    }
}
