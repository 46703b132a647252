package com.fendefen.sobertime.helpers;

import java.util.HashSet;
import java.util.Set;

/**
 * The sponsored ad that WebAdActivity shows, and the ads already shown.
 */
public class AdManager {

    public static class AdContent {
        public String id;
        public String heading;
        public String buttonMessage;
        public String buttonText;
        public String description;
        public String footer;
        public String backgroundUrl;
        public String logoUrl;
        public String buttonImageUrl;
    }

    public static class WebAd {
        public AdContent content;
        public String sponsoredText;
        public String phoneNumber;
    }

    /**
     * The ad to show next; the caller sets it before starting WebAdActivity.
     */
    public static WebAd currentAd;

    /**
     * The content ids of the ads shown while the process lives.
     */
    public static final Set<String> shownAdIds = new HashSet<>();

    public static void markAdShown(String id) {
        shownAdIds.add(id);
    }
}
