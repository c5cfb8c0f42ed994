/*
 * Holds the permission names for one check; the array is kept and returned as given, not copied.
 */
package com.daldara.game.sdk.util.permissiondispatcher;

/**
 * The permissions one check asks for.
 */
public class PermissionItem {
    private final String[] permissions;

    public PermissionItem(String[] permissions) {
        this.permissions = permissions;
    }

    public String[] getPermissions() {
        return permissions;
    }
}
