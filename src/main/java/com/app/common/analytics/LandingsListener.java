/*
 * Receives parallel lists of country names and their landing counts.
 */
package com.app.common.analytics;

import java.util.ArrayList;

/**
 * AnalyticsClient listener.
 */
public interface LandingsListener {
  void onLandingsLoaded(ArrayList<String> countries, ArrayList<Integer> landingsNumber);
}
