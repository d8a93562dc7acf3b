/*
 * Shows a progress dialog, requests the next programmes on a new thread, and hands the result to
 * the adapter on the main thread. The dialog is dismissed on both success and error, and an error
 * also shows a long toast.
 */
package com.pellevik.indiascience;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import com.pellevik.indiascience.Utils.Helper;
import com.pellevik.indiascience.adapters.EpgAdapter;
import com.pellevik.indiascience.restClient.RestClient;
import com.pellevik.indiascience.restClient.model.Item;
import com.pellevik.indiascience.restClient.model.ListResonse;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Programme schedule: the next programmes from the API, listed with title, date and start time.
 */
public class EpgActivity extends AppCompatActivity {
    private static final String TAG = "EpgActivity";

    private EpgAdapter mEpgAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg);

        RecyclerView recyclerView = findViewById(R.id.epg_recyclerview);
        // The adapter starts empty and is filled only when the request succeeds.
        mEpgAdapter = new EpgAdapter(this, new ArrayList<Item>());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mEpgAdapter);

        Helper.showProgressDialog(this);
        new RestClient(this).getApiService().getNextPrograms("any")
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ListResonse>() {
                    @Override
                    public void call(ListResonse response) {
                        Helper.dismissProgressDialog();
                        // A response without data or items leaves the list empty and shows no
                        // message; the dialog has already been dismissed.
                        if (response != null && response.getData() != null && response.getData().getItems() != null) {
                            mEpgAdapter.updateItems(response.getData().getItems());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The failure is logged before the dialog closes and the toast is shown.
                        Log.e(TAG, throwable.toString());
                        Helper.dismissProgressDialog();
                        // The toast uses the application context.
                        Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
                    }
                });
    }
}
