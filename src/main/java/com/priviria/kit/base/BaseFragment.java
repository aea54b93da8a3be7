/*
 * Empty common base that the app's fragments extend, built on the support-library Fragment.
 */
package com.priviria.kit.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
