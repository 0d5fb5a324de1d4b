// Stand-in for Google Play services' ConnectionResult (push service, not served): the one code the
// app compares with.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
