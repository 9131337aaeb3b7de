// Stand-in for EasyFloat's show pattern (com.lzf.easyfloat, not served).
package com.lzf.easyfloat.enums;

public enum ShowPattern {
    CURRENT_ACTIVITY, FOREGROUND, BACKGROUND, ALL_TIME
}
