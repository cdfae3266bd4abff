/*
 * Wraps a vertical RecyclerView of sentiment items in a FrameLayout. setData replaces the
 * adapter's list and redraws it. When the adapter reports a tap, the view stores the position in
 * selectPosition and then passes the tap on to selectListener, if one is set.
 */
package com.zalrolix.screens.mydeals.upsell.menu.captionmenu

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager

import gi.SentimentAdapter
import gi.SentimentItem

import kg.SentimentListBinding

import qh.AlbumsPageId


class MDSentimentListView(context: Context) : FrameLayout(context) {

    var binding: SentimentListBinding = SentimentListBinding.inflate(LayoutInflater.from(context), this, true)
    lateinit var adapter: SentimentAdapter
    var selectPosition: Int? = null

    init {
        adapter = SentimentAdapter(context)
        val layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = layoutManager
        // selectListener is read at tap time, so a listener assigned after construction still
        // receives taps; with none set, only selectPosition changes.
        adapter.listener = { position, item -> selectPosition = position; selectListener?.listener?.invoke(position, item) }
    }

    var selectListener: SelectListener? = null

    fun setData(datas:List<SentimentItem>){
        adapter.items  = datas
        adapter.notifyDataSetChanged()
    }

    class SelectListener(listener: AlbumsPageId) {
        var listener:((Int, SentimentItem) -> Unit) = listener
    }
}
