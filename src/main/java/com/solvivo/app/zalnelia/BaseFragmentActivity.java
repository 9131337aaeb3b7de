package com.solvivo.app.zalnelia;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the recorder module's fragment screens.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
