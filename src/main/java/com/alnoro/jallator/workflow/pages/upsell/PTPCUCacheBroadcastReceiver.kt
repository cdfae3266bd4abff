/*
 * Answers a broadcast with a custom action by loading cart JSON off the main thread. The JSON
 * comes from the content URIs in the "uris" extra when it holds any, and from the server
 * otherwise.
 */
package com.alnoro.jallator.workflow.pages.upsell

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import cartjson.CartJsonLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PTPCUCacheBroadcastReceiver:BroadcastReceiver() {

    private fun readShareData(context: Context, intent: Intent){
        val uris = intent.getParcelableArrayListExtra<Uri>("uris")
        // A missing or empty "uris" list falls back to the server load.
        if (uris != null && uris.isNotEmpty()) {
            CartJsonLoader.loadCartJsonFromProvider(context,uris)
        }
        else{
            CartJsonLoader.loadCartJsonFromServer(context)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if ("android.intent.action.responsePTPCUCache" == intent.action) {
            // onReceive returns at once, and the load runs on the IO dispatcher in a scope that is
            // not tied to the receiver.
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    readShareData(context,intent)
                }
            }
        }
    }

}
