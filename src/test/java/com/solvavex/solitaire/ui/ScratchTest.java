package com.solvavex.solitaire.ui;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.solvavex.solitaire.R;
@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test public void t() {
        RunningApp app = RunningApp.returning();
        app.click(R.id.btnMainMenuStartTourney).run(1000);
        System.out.println("FRAG1 " + app.activity.getSupportFragmentManager().getFragments());
        app.click(R.id.btnClose).run(2000);
        System.out.println("FRAG2 " + app.activity.getSupportFragmentManager().getFragments());
        app.run(3000);
        System.out.println("FRAG3 " + app.activity.getSupportFragmentManager().getFragments());
    }
}
