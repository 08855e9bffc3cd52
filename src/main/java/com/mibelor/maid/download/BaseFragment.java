package com.mibelor.maid.download;

import androidx.fragment.app.Fragment;

/**
 * Base of the main screen's pages; changeStyle re-applies the page's style after a skin change.
 */
public class BaseFragment extends Fragment {

    public void changeStyle() {
    }
}
