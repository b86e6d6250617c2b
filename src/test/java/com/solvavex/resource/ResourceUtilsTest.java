/*
 * Checks that ResourceUtils finds resources by name and type in the application's context, and
 * that the R classes of the app and its libraries give the same id for the same resource.
 */
package com.solvavex.resource;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceUtilsTest {

    @Test
    public void findsTheAppsResourcesByNameUnderTheirPinnedIds() {
        Context context = RuntimeEnvironment.getApplication();

        int id = ResourceUtils.getResource(context, "app_name", "string");

        assertEquals(com.solvavex.networking.R.string.app_name, id);
        assertEquals(com.solvavex.solitaire.R.string.app_name, id);
        assertEquals("Solitaire", context.getString(id));
        // The full name carries the application's package, even though the networking library's R
        // class holds the same id.
        assertEquals("com.solvavex.solitaire:string/app_name", ResourceUtils.getResourceName(context, id));
        assertEquals(net.zenvevik.evo.R.layout.drawer_frame, ResourceUtils.getResource(context, "drawer_frame", "layout"));
        assertEquals(net.zenvevik.evo.R.id.evo_drawer_layout, ResourceUtils.getId(context, "evo_drawer_layout"));
        assertEquals(com.solvavex.mhcrosspromo.R.drawable.close, ResourceUtils.getDrawable(context, "close"));
    }
}
