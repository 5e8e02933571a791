// Stand-in for Google Play services' LocationSettingsStates, written for this app: a type only.
package com.google.android.gms.location;

public final class LocationSettingsStates {
    LocationSettingsStates() {
    }
}
