// Stand-in for Google Play services' ConnectionResult (the classic client is not served here):
// the outcome of a services check or of a client connection.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
