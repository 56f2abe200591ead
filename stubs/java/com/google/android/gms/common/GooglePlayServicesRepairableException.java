// Stand-in for the Play services "repairable" error, declared by AdvertisingIdClient.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
