/*
 * Fragment subclass that declares no members or behaviour of its own.
 */
package com.dordevex.smarttools.nova.speedometer;

import androidx.fragment.app.Fragment;

public class RemoveAdsFragment extends Fragment {

}
