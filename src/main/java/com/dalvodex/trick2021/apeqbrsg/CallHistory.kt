/*
 * Activity that lists stored call records, newest first, and lets the user wipe them from the
 * options menu. onCreate sets up a banner ad that stays hidden until it loads, binds the
 * RecyclerView, then calls loadCalls. loadCalls reads every record through the HoistoryMainDb DAO,
 * maps each to a CallItem and hands the reversed list to a new CallLogAdapter. The delete menu
 * action clears the DAO and runs loadCalls again, so the list is rebuilt rather than updated in
 * place. bindRecyclerView must run before loadCalls, which dereferences recyclerView.
 */
package com.dalvodex.trick2021.apeqbrsg

import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvodex.trick2021.R
import com.dalvodex.trick2021.adapters.CallLogAdapter
import com.dalvodex.trick2021.mjvjctuniywivsc.HoistoryMainDb
import com.dalvodex.trick2021.models.CallItem
import com.dalvodex.trick2021.models.CallRecord
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.formats.UnifiedNativeAd

class CallHistory : AppCompatActivity() {
    private var recyclerView: RecyclerView? = null
    private var adapter: CallLogAdapter? = null
    private var database: HoistoryMainDb? = null
    private var calls: List<CallRecord?>? = null
    private var nativeAd: UnifiedNativeAd? = null
    private var items: ArrayList<CallItem>? = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_history)
        setupAdView()
        bindRecyclerView()
        loadCalls()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.abc_action_bar_title_item, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (nativeAd != null) {
            nativeAd!!.destroy()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.deleteHistory) {
            // database is set by loadCalls during onCreate, so it is non-null by the time a menu
            // item can be chosen.
            database!!.getCallDao().clear()
            loadCalls()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupAdView() {
        val adView = findViewById<AdView>(R.id.adView)
        val request = AdRequest.Builder().build()
        adView.loadAd(request)
        // Hidden until onAdLoaded makes it visible, so a failed load leaves no empty banner space.
        adView.setVisibility(View.GONE)
        adView.setAdListener(object : AdListener() {
            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                Log.d("TAG", "onAdFailedToLoad: $i")
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                adView.setVisibility(View.VISIBLE)
            }
        })
    }

    private fun bindRecyclerView() {
        recyclerView = findViewById(R.id.call_history_recycler)
    }

    private fun loadCalls() {
        if (items != null) items = null
        // A fresh list on every load, so reloading after a clear keeps no old entries.
        items = ArrayList()
        try {
            database = HoistoryMainDb.getInstance(this@CallHistory)
            calls = database!!.getCallDao().getAll()
            if (calls!!.size != 0) {
                for (call in calls!!) {
                    Log.d("ModelCalls", "onCreate: " + call!!.name + "          " + call.number + "            " + call.date)
                    items!!.add(CallItem(call.name, call.number, call.date))
                }
            }
        } catch (e: Exception) {
            // Any failure while reading the database is only logged and leaves items empty, so the
            // screen still shows an empty list.
            e.printStackTrace()
        }
        // Reverses the DAO order, so records returned as A, B, C are shown as C, B, A.
        items!!.reverse()
        // A new adapter is built on every load instead of notifying the old one.
        adapter = CallLogAdapter(this, items)
        recyclerView!!.setHasFixedSize(true)
        val manager = LinearLayoutManager(this)
        recyclerView!!.setLayoutManager(manager)
        recyclerView!!.setAdapter(adapter)
        adapter!!.setOnItemClickListener(ItemClickListener)
    }

    /**
     * Row clicks are accepted but have no effect.
     */
    private object ItemClickListener : CallLogAdapter.OnItemClickListener {
        override fun onItemClick(view: View, position: Int, item: CallItem) {}
    }
}
