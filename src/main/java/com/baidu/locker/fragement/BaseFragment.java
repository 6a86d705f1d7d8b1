/*
 * Empty support-library Fragment that the locker's page fragments extend as their base.
 */
package com.baidu.locker.fragement;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

}
