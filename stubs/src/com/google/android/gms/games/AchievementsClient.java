package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Play Games' achievements client (games v2 is not served): it keeps the unlocked ids. */
public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    private static final List<String> unlocked = new ArrayList<>();

    public void unlock(String id) {
        synchronized (unlocked) {
            // Kept only in this process-wide list, repeats included; Play Games records the unlock
            // on its servers.
            unlocked.add(id);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

    /** The ids unlocked so far. */
    public static List<String> unlocked() {
        synchronized (unlocked) {
            return new ArrayList<>(unlocked);
        }
    }
}
