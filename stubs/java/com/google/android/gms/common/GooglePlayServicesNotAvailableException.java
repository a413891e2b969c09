/* Stand-in for Play services (an ad service): the exception the advertising id call declares. */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
}
