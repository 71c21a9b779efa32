/*
 * Reacts to connectivity broadcasts by combining the system's no-connectivity flag with the
 * device's coverage and passing the result to ConnectionLogic; on loss, the current connection is
 * told as well, with a localized message.
 */
package branelia.shared.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import connect.Connection;
import connect.ConnectionLogic;

import control.Control;

import lang.CL;

import utils.S;

/**
 * NetworkStateReciever listens for changes in Internet Connection
 * When connectivity changes, the connection logic is notified of the new network status
 */
public class NetworkStateReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            // With no ADeviceInfo instance coverage is assumed; otherwise the instance is asked.
            boolean hasCoverage = ADeviceInfo.instance() == null;

            if (!hasCoverage) {
                ADeviceInfo instance = (ADeviceInfo) ADeviceInfo.instance();
                hasCoverage = instance == null || instance.haveCoverage();
            }

            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            // The active network's details are only logged and do not affect the result.
            if (networkInfo != null) {
                boolean isConnected = networkInfo.isConnected();
                NetworkInfo.State networkState = networkInfo.getState();

                S.log("ConnectionStateChanged Network=" + networkInfo.getTypeName() + ":" + networkInfo.getSubtypeName() +
                        ";state=" + networkState + ";noConnectivity=" + noConnectivity + "; isConnected=" + isConnected + "; hasCoverage=" + hasCoverage, true);
            }

            // Both are needed: with connectivity but no coverage the network still counts as down.
            boolean hasConnectivity = !noConnectivity && hasCoverage;

            ConnectionLogic.instance().networkStatusChanged(hasConnectivity);

            if (!hasConnectivity) {
                Connection con = Control.instance().connection();
                // Nothing is notified when Control has no connection.
                if (con != null) {
                    con.onNoCoverage(CL.get(CL.CONNECTION_LOST));
                }
            }
        }
    }
}
