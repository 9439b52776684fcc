// Replacement for the StatedFragment library class: a plain support Fragment
// that the app's BaseFragment extends; it adds nothing of its own.
package com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app;

import android.support.v4.app.Fragment;

public class StatedFragment extends Fragment {
}
