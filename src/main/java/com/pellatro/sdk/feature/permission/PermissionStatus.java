/*
 * The outcome of checking one permission, as PermissionHelper.checkPermissions reports it.
 */
package com.pellatro.sdk.feature.permission;

public enum PermissionStatus {
    GRANTED,
    DENIED
}
