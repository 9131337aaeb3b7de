// Stand-in for EasyFloat's callback on the inflated float view (com.lzf.easyfloat, not served).
package com.lzf.easyfloat.interfaces;

import android.view.View;

public interface OnInvokeView {
    void invoke(View view);
}
