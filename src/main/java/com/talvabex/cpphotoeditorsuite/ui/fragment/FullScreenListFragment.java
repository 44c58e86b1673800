/*
 * Inflates the full-screen layout and finds its pager. When the arguments hold the "img_file_path"
 * list, it gives the pager an adapter over those paths that loads them with the shared Volley
 * image loader, then turns to the page at "selected_img_pos".
 */
package com.talvabex.cpphotoeditorsuite.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.optimumbrew.library.core.volley.MyVolley;
import com.talvabex.cpphotoeditorsuite.R;
import com.talvabex.cpphotoeditorsuite.ui.adapter.FullScreenImgAdapter;
import com.talvabex.cpphotoeditorsuite.ui.interfaces.FragmentProvider;

import java.util.ArrayList;

/**
 * Pages through the pictures of the "img_file_path" list (null entries are ad pages), starting at
 * "selected_img_pos".
 */
public class FullScreenListFragment extends BaseFragment implements FragmentProvider {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_screen_list, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.fullScreenPager);
        Bundle bundle = getArguments();
        // Without arguments or that list, the pager gets no adapter and stays empty.
        if (bundle != null && bundle.getStringArrayList("img_file_path") != null) {
            ArrayList<String> pathList = bundle.getStringArrayList("img_file_path");
            pager.setAdapter(new FullScreenImgAdapter(getActivity(), pathList,
                    MyVolley.getInstance(getActivity()).getImageLoader()));
            // setCurrentItem must follow setAdapter, since a pager with no pages cannot move. A
            // missing "selected_img_pos" reads as 0, which opens the first page.
            pager.setCurrentItem(bundle.getInt("selected_img_pos"));
        }
        return view;
    }
}
