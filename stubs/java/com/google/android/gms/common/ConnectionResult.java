package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' connection result (Play services are not served here).
 */
public class ConnectionResult {
}
