// Stand-in for EasyFloat's overlay-permission result callback (com.lzf.easyfloat, not served).
package com.lzf.easyfloat.interfaces;

public interface OnPermissionResult {
    void permissionResult(boolean success);
}
