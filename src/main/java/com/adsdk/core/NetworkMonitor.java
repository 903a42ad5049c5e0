package com.adsdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Monitors network connectivity changes and notifies registered listeners.
 *
 * <p>This class uses a BroadcastReceiver to listen for connectivity changes in the device's network state.
 * When the connectivity status changes (i.e., the device connects or disconnects from the internet),
 * it notifies the registered {@link ConnectivityListener}.
 *
 * <p>It is typically used to track whether the device has access to the internet.
 */
public class NetworkMonitor {

  public final Context context; // The context used to register and unregister the receiver.
  public ConnectivityReceiver receiver; // The BroadcastReceiver that listens for connectivity changes.

  /**
   * Creates a NetworkMonitor instance.
   *
   * @param context The context used to register/unregister the BroadcastReceiver.
   */
  public NetworkMonitor(Context context) {
    this.context = context; // Store the context for later use.
  }

  /**
   * Starts monitoring network connectivity changes.
   *
   * @param listener The listener that will be notified when connectivity changes.
   */
  public void start(ConnectivityListener listener) {
    // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver gets the current state right
    // after registering.
    receiver = new ConnectivityReceiver(listener); // Create the broadcast receiver.
    // Register the broadcast receiver to listen for connectivity changes.
    context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  /**
   * Stops monitoring network connectivity changes.
   */
  public void stop() {
    // unregisterReceiver throws IllegalArgumentException if this receiver is not currently
    // registered, so stop must follow a start, once.
    context.unregisterReceiver(receiver); // Unregister the broadcast receiver.
  }

  /**
   * BroadcastReceiver implementation to handle network connectivity changes.
   */
  public static class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Together with firstEvent, this makes the listener hear the initial state once and afterwards
     * only real transitions. Repeated broadcasts with an unchanged state are ignored.
     */
    public boolean lastNoConnectivity = false; // Stores the last known connectivity state.
    public ConnectivityListener listener; // The listener that will be notified of changes.
    public boolean firstEvent = true; // Tracks whether it's the first event when the receiver starts.

    /**
     * Creates a new ConnectivityReceiver.
     *
     * @param listener The listener to notify when connectivity changes.
     */
    public ConnectivityReceiver(ConnectivityListener listener) {
      this.listener = listener; // Set the listener.
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      // The "noConnectivity" extra indicates whether the device has no network connection.
      boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

      if (firstEvent) {
        // If this is the first event, initialize the connectivity state.
        lastNoConnectivity = noConnectivity;
        firstEvent = false;
      } else if (lastNoConnectivity == noConnectivity) {
        // If the state hasn't changed, do nothing.
        return;
      }

      lastNoConnectivity = noConnectivity; // Update the last known connectivity state.
      // The listener gets "connected", which is the inverse of the extra.
      listener.onConnectivityChanged(!noConnectivity); // Notify the listener about the change.
    }
  }

  /**
   * Interface for receiving connectivity change notifications.
   */
  public interface ConnectivityListener {

    /**
     * Called when there is a change in network connectivity.
     *
     * @param connected {@code true} if the device is connected to the network, {@code false} if disconnected.
     */
    void onConnectivityChanged(boolean connected);
  }
}
