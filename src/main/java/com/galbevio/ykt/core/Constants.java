package com.galbevio.ykt.core;

public final class Constants {

    public static final class Setting {
        public static final String SHARED_PREFERENCES_NAME = "ykt_settings";
        /**
         * Preference key of the radius, in metres, around the map centre searched for bus stations.
         */
        public static final String SEARCH_REGION_IN_METRE = "SEARCH_REGION_IN_METRE";
        public static final int DEFAULT_SEARCH_REGION_IN_METRE = 1000;
    }
}
