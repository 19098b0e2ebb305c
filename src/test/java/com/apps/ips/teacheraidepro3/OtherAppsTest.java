/*
 * Opens OtherApps in two ways: from the launcher's "Other apps" entry with the Google market, and
 * with a direct intent naming a different market. Each test finds the tiles by walking the view
 * tree for clickable LinearLayouts and counts them. It then taps each tile and checks the scheme
 * of the VIEW intent it starts. The first test also checks that Up finishes the screen.
 */
package com.apps.ips.teacheraidepro3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {

    /** The tiles' clickable rows, in screen order. */
    static List<View> tiles(View view, List<View> found) {
        // Any clickable LinearLayout counts as a tile, so adding another one anywhere on the
        // screen changes the counts.
        if (view instanceof LinearLayout && view.isClickable()) found.add(view);
        if (view instanceof ViewGroup) {
            // Walks depth first in child order, which gives the tiles in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tiles(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    static String tap(OtherApps screen, View tile) {
        tile.performClick();
        // Takes the next started intent in queue order, so each tap must start exactly one
        // activity.
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    @Test
    public void googleMarketFromTheLauncherShowsFiveTilesThatOpenTheStore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartApp.find(main.entries, "Other apps").performClick();
        // Reuses the intent the launcher started, so OtherApps gets the same extras it would in
        // use.
        OtherApps screen = Robolectric.buildActivity(OtherApps.class, shadowOf(main).getNextStartedActivity()).setup().get();

        List<View> tiles = tiles(screen.getWindow().getDecorView(), new ArrayList<>());
        // The Google market shows five tiles; the other market in the next test shows four.
        assertEquals(5, tiles.size());
        for (View tile : tiles) assertTrue(tap(screen, tile).startsWith("market://details?id="));

        // Up is simulated through the home menu item.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void otherMarketShowsFourTilesThatOpenItsStore() {
        // A market other than "Google", so the tiles use that store's own URI scheme.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OtherApps.class)
                .putExtra("market", "Amazon").putExtra("deviceType", "phone");
        OtherApps screen = Robolectric.buildActivity(OtherApps.class, start).setup().get();

        List<View> tiles = tiles(screen.getWindow().getDecorView(), new ArrayList<>());
        assertEquals(4, tiles.size());
        for (View tile : tiles) assertTrue(tap(screen, tile).startsWith("amzn://apps/android?p="));
    }
}
