/*
 * Declares no members, so Fragment's defaults apply and it creates no view.
 */
package com.belrario.uchannelpremium.fragment;

import androidx.fragment.app.Fragment;

public class SubscribeFragment extends Fragment {
}
