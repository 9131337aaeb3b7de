// Stand-in for EasyFloat's default show/hide animator (com.lzf.easyfloat, not served): no animation.
package com.lzf.easyfloat.anim;

public class DefaultAnimator {
}
