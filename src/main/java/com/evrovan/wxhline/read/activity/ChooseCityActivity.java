package com.evrovan.wxhline.read.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.evrovan.widget.SListView;
import com.evrovan.wxhline.R;
import com.evrovan.wxhline.base.http.FailedInfo;
import com.evrovan.wxhline.base.http.HttpCallback;
import com.evrovan.wxhline.base.http.api.ApiFactory;
import com.evrovan.wxhline.base.swipeback.SwipeBackActivity;
import com.evrovan.wxhline.base.widget.LoadingView;
import com.evrovan.wxhline.base.widget.NetErrorView;
import com.evrovan.wxhline.base.widget.TitleBar;
import com.evrovan.wxhline.base.widget.TitleBarBinder;
import com.evrovan.wxhline.read.adapter.ChooseCityListAdapter;
import com.evrovan.wxhline.read.entity.CityEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The cities of the local channel from the server, grouped by the first letter of their pinyin.
 * The city tapped is the result, under INTENT_KEY_CITY_ENTITY.
 */
public class ChooseCityActivity extends SwipeBackActivity {

    public static final String INTENT_KEY_CITY_ENTITY = "intent_key_city_entity";

    private ChooseCityListAdapter mAdapter;
    private LoadingView mLoadingView;
    private NetErrorView mFailedView;

    public static void gotoActivityForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), ChooseCityActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);

        new TitleBarBinder(this, (TitleBar) findViewById(R.id.titlebar)).init()
                .setTitle(getString(R.string.choose_city));

        mLoadingView = (LoadingView) findViewById(R.id.loadingview_base_loading);
        mFailedView = (NetErrorView) findViewById(R.id.failedview_base_loading);
        mFailedView.setOnRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCities();
            }
        });

        SListView listView = (SListView) findViewById(R.id.lv_choose_city);
        mAdapter = new ChooseCityListAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra(INTENT_KEY_CITY_ENTITY, mAdapter.getItem(position));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        loadCities();
    }

    private void loadCities() {
        mLoadingView.setVisibility(View.VISIBLE);
        mFailedView.setVisibility(View.GONE);
        ApiFactory.getApi().fetchCityList(this, new HttpCallback<List<CityEntity>>() {
            @Override
            public void onSuccess(List<CityEntity> cities) {
                if (isFinishOrDestroy()) {
                    return;
                }
                mLoadingView.setVisibility(View.GONE);
                // The adapter's letter groups need the cities in pinyin order.
                ArrayList<CityEntity> sorted = new ArrayList<CityEntity>(cities);
                Collections.sort(sorted, new Comparator<CityEntity>() {
                    @Override
                    public int compare(CityEntity a, CityEntity b) {
                        return a.getPinyin().compareToIgnoreCase(b.getPinyin());
                    }
                });
                mAdapter.setCityData(sorted);
            }

            @Override
            public void onFailure(FailedInfo failedInfo) {
                if (isFinishOrDestroy()) {
                    return;
                }
                mLoadingView.setVisibility(View.GONE);
                mFailedView.setNetErrorStyle();
                mFailedView.setVisibility(View.VISIBLE);
            }
        });
    }
}
