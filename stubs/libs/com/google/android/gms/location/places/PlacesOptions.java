// Stand-in for play-services-places (<= 15) PlacesOptions: the Places APIs take no options.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class PlacesOptions implements Api.ApiOptions.NotRequiredOptions {

    private PlacesOptions() {
    }
}
