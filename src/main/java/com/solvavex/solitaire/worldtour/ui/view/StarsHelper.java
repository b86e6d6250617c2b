/*
 * Shows the left, centre and right gold stars for rounds 1, 2 and 3 when that round is within the
 * completed count and the tour reports a star value of 1 for it.
 */
package com.solvavex.solitaire.worldtour.ui.view;

import android.view.View;

import com.solvavex.solitaire.R;
import com.solvavex.solitaire.tourney.BaseTourney;

public class StarsHelper {
    public static void setNumberOfStars(int numberOfCompletedSlices, View goldStarsContainer, BaseTourney worldTour) {
        View leftStar = goldStarsContainer.findViewById(R.id.imgStarLeft);
        View centerStar = goldStarsContainer.findViewById(R.id.imgStarCenter);
        View rightStar = goldStarsContainer.findViewById(R.id.imgStarRight);

        // Stars are only made visible here, never hidden; rounds above 3 change nothing and a
        // count of 0 or less shows nothing. With 2 completed and values 1 then 0, only the left
        // star appears.
        for (int i = 1; i <= numberOfCompletedSlices; i++) {
            if (i == 1 && worldTour.getStarForRound(i) == 1) {
                leftStar.setVisibility(View.VISIBLE);
            }
            if (i == 2 && worldTour.getStarForRound(i) == 1) {
                centerStar.setVisibility(View.VISIBLE);
            }
            if (i == 3 && worldTour.getStarForRound(i) == 1) {
                rightStar.setVisibility(View.VISIBLE);
            }
        }
    }
}
