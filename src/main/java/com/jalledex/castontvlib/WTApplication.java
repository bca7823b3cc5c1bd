/*
 * Holds app-wide state for casting music. It records whether the free package is running and picks
 * the HTTP port, builds a base URL from the Wi-Fi IPv4 address, and starts a DebugServer. Callers
 * fill musicArray with file paths. sendMusicArrayToChromecast then rebuilds the URL and path lists
 * that run in parallel and sends the URL list, or a clear command, as JSON through the cast object
 * held on TransferProject. The static instance is set in onCreate, so getInstance and getContext
 * only work after the application has been created.
 */
package com.jalledex.castontvlib;

import android.app.Application;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WTApplication extends Application {
    private static WTApplication instance;
    public static boolean isFreeVersion;
    private static final String TAG = "WTApplication";
    /**
     * Set to 8018 for the free package and 8019 otherwise; getWifiApIpAddress reads it when it
     * builds the base URL.
     */
    public static int nHttpServerPort;

    public String myIPAddress;

    /**
     * musicArray holds source paths as callers supply them; SetHttpMusicArray rebuilds the two
     * lists below from it, and they stay index-aligned with it.
     */
    public ArrayList<String> musicArray;
    public ArrayList<String> httpMusicURLArray;
    public ArrayList<String> httpMusicPathArray;

    public static String MusicFilePrefix = "/bkmusic_";

    public static WTApplication getInstance()
    {
        return instance;
    }

    public static WTApplication getContext()
    {
        // Dereferences instance, so calling this before onCreate throws a NullPointerException.
        return (WTApplication)instance.getApplicationContext();
    }

    public DebugServer myHttpServer;

    @Override
    public void onCreate()
    {
        super.onCreate();

        instance = this;

        // The comparison ignores case; any other package name counts as the full version.
        if( instance.getApplicationContext().getPackageName().equalsIgnoreCase("com.jalledex.castontvfree") )
        {
            isFreeVersion = true;
            nHttpServerPort = 8018;
        }
        else
        {
            isFreeVersion = false;
            nHttpServerPort = 8019;
        }

        // This must come after the port is assigned, because the returned URL embeds
        // nHttpServerPort.
        myIPAddress = getWifiApIpAddress();

        musicArray = new ArrayList<String>();
        httpMusicURLArray = new ArrayList<String>();
        httpMusicPathArray = new ArrayList<String>();

        //For httpserver part
        //init httpserver class
        myHttpServer = new DebugServer(this);

        // A failed start is only printed, and the app keeps running without the server.
        try {
            myHttpServer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String GetMusicPathFromIndex(int index)
    {
        if( httpMusicPathArray.size() == 0 )
        {
            return null;
        }

        // Out-of-range indexes fall back to the first entry: with three paths, index 5 returns
        // element 0.
        if( index >= httpMusicPathArray.size() )
        {
            index = 0;
        }

        return httpMusicPathArray.get(index);
    }

    public static String getWifiApIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();

                // Only interfaces whose name contains wlan are checked, and the first 4-byte
                // (IPv4) address that is not loopback wins.
                if ( intf.getName().contains("wlan") ) {
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();

                        if (!inetAddress.isLoopbackAddress() && (inetAddress.getAddress().length == 4)) {
                            Log.d("CastOnTVApplication", inetAddress.getHostAddress());
                            return "http://" + inetAddress.getHostAddress() + ":" + nHttpServerPort;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("CastOnTVApplication", ex.toString());
        }
        return null;
    }

    public void SetHttpMusicArray()
    {
        Log.i("CastONTVApplication", "SetHttpMusicArray");

        // Both lists are cleared and refilled together, so position i in each refers to musicArray
        // entry i.
        httpMusicPathArray.clear();
        httpMusicURLArray.clear();

        for( int i = 0 ; i < musicArray.size() ; i++ )
        {
            // With two entries the URLs end in /bkmusic_0.mp3 and /bkmusic_1.mp3; the number is
            // the list position and does not come from the file name.
            String strMusicURL = myIPAddress+ MusicFilePrefix + i + ".mp3";
            Log.d("Music URL", strMusicURL);
            httpMusicURLArray.add(strMusicURL);
            httpMusicPathArray.add(musicArray.get(i));
        }
    }

    @Override
    public void onTerminate()
    {
        Log.d(TAG, "call WTApplicaton:onTerminate");
        super.onTerminate();
    }

    public void sendMusicArrayToChromecast()
    {
        SetHttpMusicArray();

        if( httpMusicURLArray.size() > 0 )
        {
            // This local name shadows the field and holds the URL list, not the file paths.
            JSONArray musicArray = new JSONArray(httpMusicURLArray); //convert query to JSONArray and send to receiver
            SendDataToReceiver("set_music_array", musicArray);
        }
        else
        {
            SendCommandToReceiver("clear_music_array");
        }
    }


    public void SendCommandToReceiver(String cmd)
    {
        // Builds {"media_control": cmd} and sends it through the cast object that
        // WirelessTransferActivity.onCreate stores on TransferProject. If that object is null, the
        // NullPointerException lands in the generic catch. The toast appears only when sendMessage
        // returns normally.
        JSONObject castJsonObject = new JSONObject();
        try{
            castJsonObject.put("media_control",cmd);
            String strToSend = castJsonObject.toString(); //send this json string to receiver

            TransferProject prj = TransferProject.MainProject();
            prj.chromecastObject.sendMessage(strToSend);
            Toast.makeText(getApplicationContext(), "Casting music to chromecast now.", Toast.LENGTH_SHORT).show();
            Log.d("CastOnTV", strToSend);
        }catch(JSONException e){
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void SendDataToReceiver(String cmd, JSONArray dataArray)
    {
        // Adds the array under "data", for example
        // {"media_control":"set_music_array","data":[url0,url1]}.
        JSONObject castJsonObject = new JSONObject();
        try{
            castJsonObject.put("media_control",cmd);
            castJsonObject.put("data", dataArray);
            String strToSend = castJsonObject.toString(); //send this json string to receiver

            TransferProject prj = TransferProject.MainProject();
            prj.chromecastObject.sendMessage(strToSend);
            Toast.makeText(getApplicationContext(), "Casting music to chromecast now.", Toast.LENGTH_SHORT).show();
            Log.d("CastOnTV", strToSend);
        }catch(JSONException e){
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


}
