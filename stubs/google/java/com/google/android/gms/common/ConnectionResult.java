// Stand-in for Google Play services' ConnectionResult, written for this app: a type only, since connecting never fails here.
package com.google.android.gms.common;

public final class ConnectionResult {
}
