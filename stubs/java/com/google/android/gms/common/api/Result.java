// Stand-in for Play services' Result: the marker type of what a PendingResult delivers.
package com.google.android.gms.common.api;

/**
 * Declares nothing, while Play services' Result declares getStatus().
 */
public interface Result {
}
