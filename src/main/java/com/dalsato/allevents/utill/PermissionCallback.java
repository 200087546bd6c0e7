package com.dalsato.allevents.utill;

/**
 * Answers a permission check with PermissionChecker's codes.
 */
public interface PermissionCallback {
    void onPermissionResult(int result);
}
