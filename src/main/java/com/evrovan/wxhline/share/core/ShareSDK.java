// share.core, the app's own thin layer over the social platforms: the registry of the platforms the app shares to (behind each, a plain stand-in; see Platform).
package com.evrovan.wxhline.share.core;

import android.content.Context;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    /**
     * Maps name to platform; init replaces the whole map, and no shown code changes it in place.
     */
    private static HashMap<String, Platform> sPlatforms = new HashMap<>();

    private ShareSDK() {
    }

    /**
     * Registers one platform per entry; the key is the platform's name.
     */
    public static void init(Context context, HashMap<String, PlatformSettings> settings) {
        // Built in a local map and assigned at the end, so a second init replaces every earlier
        // platform instead of adding to them.
        HashMap<String, Platform> platforms = new HashMap<>();
        for (Map.Entry<String, PlatformSettings> entry : settings.entrySet()) {
            // Each Platform is given the application context, so this static map holds no
            // Activity.
            platforms.put(entry.getKey(), new Platform(context.getApplicationContext(), entry.getKey(), entry.getValue()));
        }
        sPlatforms = platforms;
    }

    /**
     * All registered platforms, in the order of their settings' index.
     */
    public static Platform[] getSortedPlatforms() {
        // The HashMap's order is arbitrary, hence the sort; each call builds a new array, so
        // callers may reorder it freely.
        Platform[] platforms = sPlatforms.values().toArray(new Platform[0]);
        Arrays.sort(platforms, new Comparator<Platform>() {
            @Override
            public int compare(Platform lhs, Platform rhs) {
                // Ascending by index, e.g. indexes 2, 0, 1 come out as 0, 1, 2; Arrays.sort is
                // stable, so equal indexes keep the map's arbitrary order.
                return lhs.getSettings().getIndex() - rhs.getSettings().getIndex();
            }
        });
        return platforms;
    }

    /**
     * Call this before getPlatform to avoid its exception.
     */
    public static boolean supportPlatform(String name) {
        return sPlatforms.containsKey(name);
    }

    public static Platform getPlatform(String name) {
        Platform platform = sPlatforms.get(name);
        // An unknown name throws instead of returning null.
        if (platform == null) {
            throw new PlatformRegistryException("platform not registered: " + name);
        }
        return platform;
    }
}
