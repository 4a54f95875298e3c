/*
 * Holds the settings an upload run needs: the user's email, access token, refresh token and server
 * host, plus the Context and a Timer. The settings are read from shared preferences when the
 * manager is built. UploadTask reads context, email, accessToken and host from it each time it
 * runs.
 */
package brivaza.androidAM.sync;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

import brivaza.androidAM.net.ApiConfig;

public final class DataSyncManager {
    private boolean running; //是否在运行
    public  Context context;
    private String refreshToken;
    String email;
    String accessToken;
    String host;
    public final Timer timer; 
    public TimerTask timerTask;
    
    /**
     * All values are read once from the "brivaza.sdk.author" preferences, so later changes to those
     * preferences are not seen by this instance.
     */
    public DataSyncManager (Context context){
        this.running = false;
        this.timer = new Timer();
        email = context.getSharedPreferences("brivaza.sdk.author", Context.MODE_PRIVATE).getString("email", "");
        accessToken = context.getSharedPreferences("brivaza.sdk.author", Context.MODE_PRIVATE).getString("accessToken", "");
        refreshToken = context.getSharedPreferences("brivaza.sdk.author", Context.MODE_PRIVATE).getString("refreshToken", "");
        host = context.getSharedPreferences("brivaza.sdk.author", Context.MODE_PRIVATE).getString("Host", "");
        // A missing Host key returns the default "", so a blank entry and an absent one both
        // select ApiConfig.BASE_URL.
        if("".equals(host)){
        	host = ApiConfig.BASE_URL;
        }
        this.context = context;
    }
}
