/*
 * Shared support Fragment base that adds no behavior of its own.
 */
package me.meia.meiaedu.common.view.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
