/* Stand-in for Play Games' AchievementBuffer (com.google.android.gms.games.achievement), written from this app's
   callers: the list of achievements in a LoadAchievementsResult (getCount/get). */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public class AchievementBuffer {

    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = new ArrayList<Achievement>(achievements);
    }

    public int getCount() {
        return achievements.size();
    }

    public Achievement get(int position) {
        return achievements.get(position);
    }
}
