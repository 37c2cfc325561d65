/*
 * Stand-in for the ad SDK's AppOpenManager (com.pesonal.adsdk), which no registry serves. An ad
 * service is not rebuilt here: this keeps only the list of screens where the app-open ad is not shown.
 */
package com.pesonal.adsdk;

import java.util.ArrayList;

public class AppOpenManager {
    public static ArrayList<String> excludedActivities = new ArrayList<>();
}
