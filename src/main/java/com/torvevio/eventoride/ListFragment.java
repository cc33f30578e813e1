/*
 * Lists the events in the shared DrawSurfaceView.props in a RecyclerView with sticky headers, and
 * shows an ad banner over the list. Each time it resumes, it makes itself the Ads singleton's
 * listener and EventFragmentActivity's static data-change listener. The Ads singleton then pushes
 * each ad into onAdChange, which slides the banner up. A data change refreshes the list. onPause
 * slides the banner down and hides it.
 */
package com.torvevio.eventoride;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvevio.eventoride.Adapter.StickyHeaderDecoration;
import com.torvevio.eventoride.Adapter.StickyTestAdapter;
import com.torvevio.eventoride.Utilities.Ads.Ads;
import com.torvevio.eventoride.Utilities.Ads.AdsListener;
import com.torvevio.eventoride.Utilities.Ads.AdsPojo;

import java.util.ArrayList;

public class ListFragment extends Fragment implements AdsListener, EventFragmentActivity.DataChangeListener {

    private RecyclerView recyclerView;
    private StickyTestAdapter s_adapter;
    private RelativeLayout ads_layout;
    private ImageView adsImage, iv_ads_close;
    private TextView adsTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_view, container, false);


        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter is given the static props list itself, so a data change only needs
        // notifyDataSetChanged and no new list is handed over.
        s_adapter = new StickyTestAdapter(getActivity(), DrawSurfaceView.props);
        // The header decoration is built on the same adapter so that the headers follow the rows
        // it binds.
        StickyHeaderDecoration decor = new StickyHeaderDecoration(s_adapter);
        recyclerView.setAdapter(s_adapter);
        s_adapter.notifyDataSetChanged();
        recyclerView.addItemDecoration(decor);


        ads_layout = (RelativeLayout) view.findViewById(R.id.ads_layout);
        // Hidden until the first onAdChange call makes it visible.
        ads_layout.setVisibility(View.GONE);

        adsTitle = (TextView) ads_layout.findViewById(R.id.adsTitle);
        adsImage = (ImageView) ads_layout.findViewById(R.id.adsImage);
        iv_ads_close = (ImageView) ads_layout.findViewById(R.id.iv_ads_close);


        ads_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the banner is handed to the Ads singleton with the host activity.
                Ads.getInstance(getActivity()).actionAdClick(getActivity());
            }
        });

        iv_ads_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAds(v);
            }
        });
        return view;
    }

    @Override
    public void onAdChange(int currentAd, AdsPojo data, int total) {
        // Every new ad replays the bottom_up slide. Universal Image Loader fetches the image into
        // adsImage without blocking this call.
        Animation bottomUp = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
        adsTitle.setText(data.name);
        ImageLoader.getInstance().displayImage(data.img_url, adsImage);
        ads_layout.startAnimation(bottomUp);
        ads_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both are shared slots, so assigning them on every resume makes this fragment the
        // receiver and replaces any earlier one.
        Ads.getInstance(getActivity()).adsListener = this;
        EventFragmentActivity.dataChangeListener = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the banner when leaving, whether or not an ad was showing.
        closeAds(ads_layout);
    }

    public void closeAds(View view) {
        // The bottom_down animation starts on the banner while it is set to GONE in the same call.
        Animation bottomDown = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_down);
        ads_layout.startAnimation(bottomDown);
        ads_layout.setVisibility(View.GONE);
    }

    @Override
    public void onDataChangeListener(ArrayList<Point> categories_data) {
        s_adapter.notifyDataSetChanged();
    }
}
