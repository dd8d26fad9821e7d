// Stand-in for the Google Mobile Ads SDK, which no registry here serves. It does no network work.
package com.google.android.gms.ads.initialization;

/**
 * The state of the SDK once initialized. The stand-in has no adapters to report on.
 */
public class InitializationStatus {
}
