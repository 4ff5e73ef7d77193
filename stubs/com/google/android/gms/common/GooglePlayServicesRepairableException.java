// Stand-in for Play services' GooglePlayServicesRepairableException (a device service).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
