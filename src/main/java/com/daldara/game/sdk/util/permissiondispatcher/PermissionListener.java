/*
 * Receives a permission check's outcome; CheckPermission calls exactly one of these per check.
 */
package com.daldara.game.sdk.util.permissiondispatcher;

public interface PermissionListener {
    void permissionGranted();

    void permissionDenied();
}
