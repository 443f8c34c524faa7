/*
 * Reads the Google Play install referrer and passes it, or an "ERROR: ..." string, to a Unity game
 * object through UnitySendMessage. Start stores the target object and method names on a new
 * headless fragment and adds it to the current Unity activity. The fragment's onCreate builds the
 * referrer client and connects with the fragment itself as listener. The setup callback then reads
 * the referrer or turns the response code into an error message.
 */
package com.gartano.installreferrer;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.unity3d.player.UnityPlayer;

public class TAInstallReferrer extends Fragment implements InstallReferrerStateListener {

    public static final String TAG = "InstallReferrer";

    InstallReferrerClient mReferrerClient;
    /**
     * Holds the fragment made by the latest Start call; each call replaces it.
     */
    public static TAInstallReferrer instance = null;

    String callbackGameObjectName;
    String callbackMethodName;

    /**
     * The callback names are set before the commit, because the commit runs asynchronously and
     * leads to onCreate, the connection and finally the send that uses them.
     */
    public static void Start(String gameObjectName, String methodName){

        instance = new TAInstallReferrer();
        instance.callbackGameObjectName = gameObjectName;
        instance.callbackMethodName = methodName;

        UnityPlayer.currentActivity.getFragmentManager().beginTransaction()
                .add(instance, "InstallReferrer").commit();
    }

    void SendResponseToUnity(String response)
    {
        try {
            // Exceptions from the send are printed and swallowed, so a failed send does not
            // propagate out of the listener callback.
            UnityPlayer.UnitySendMessage(callbackGameObjectName, callbackMethodName, response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = UnityPlayer.currentActivity;

        // With no activity, no client is built and Unity never receives any message.
        if (activity == null) {
            Log.e(TAG, "Empty activity, aborting!");
            return;
        }

        mReferrerClient = InstallReferrerClient.newBuilder(activity).build();
        // This returns at once; the outcome arrives later in onInstallReferrerSetupFinished.
        mReferrerClient.startConnection(this);
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        switch (responseCode) {
            case InstallReferrerResponse.OK:
                try {
                    Log.v(TAG, "InstallReferrer conneceted");
                    ReferrerDetails response = mReferrerClient.getInstallReferrer();
                    String referrer = response.getInstallReferrer();
                    SendResponseToUnity(referrer);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                    SendResponseToUnity("ERROR: Unable to read the referrer");
                }
                finally
                {
                    // Runs after both a successful read and a RemoteException, since the referrer
                    // is read only once.
                    mReferrerClient.endConnection();
                }
                break;
            case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                // API not available on the current Play Store app
                Log.w(TAG, "InstallReferrer not supported");
                SendResponseToUnity("ERROR: InstallReferrer not supported");
                break;
            case InstallReferrerResponse.SERVICE_UNAVAILABLE:
                // Connection could not be established
                Log.w(TAG, "Unable to connect to the service");
                SendResponseToUnity("ERROR: Unable to connect to the service");
                break;
            // Any other response code gets a generic error string.
            default:
                Log.w(TAG, "responseCode not found.");
                SendResponseToUnity("ERROR: responseCode not found");
        }
    }

    /**
     * A disconnect is ignored and no reconnect is attempted.
     */
    @Override
    public void onInstallReferrerServiceDisconnected() {
        // No implementation
    }
}
