/*
 * A ConnectivityManager callback whose networkRequest matches networks that have internet
 * capability; each lost network is passed to the current listener, if any, as onConnectivityLost.
 */
package bd

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

/** Tells its listener when the network with internet access is lost. */
class NetworkMonitor : ConnectivityManager.NetworkCallback() {
    val networkRequest: NetworkRequest = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .build()

    var listener: Listener? = null

    override fun onLost(network: Network) {
        listener?.onConnectivityLost()
    }

    interface Listener {
        fun onConnectivityLost()

        fun onUploadsChanged()
    }
}
