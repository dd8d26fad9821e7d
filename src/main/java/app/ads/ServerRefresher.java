/*
 * Lazily created singleton whose refresh spawns a new worker thread per call. Concurrent calls
 * therefore run independent fetches, and each posts its own result. The refreshing flag is true
 * from the call until just before the result is posted.
 */
package app.ads;

import org.greenrobot.eventbus.EventBus;

import app.config.Preferences;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the server list off the main thread. On success the body is stored under
 * server_data_key_new and Integer 1 is posted on the EventBus; any failure posts 2.
 */
public class ServerRefresher {
    private static ServerRefresher instance;
    /**
     * volatile so that a thread reading the flag sees the worker's write without extra locking.
     */
    public volatile boolean refreshing;

    public static synchronized ServerRefresher getInstance() {
        if (instance == null) {
            instance = new ServerRefresher();
        }
        return instance;
    }

    public void refresh(boolean force) {
        refreshing = true;
        new Thread() {
            @Override
            public void run() {
                // Starts at the failure value, so both an exception and a non-2xx answer post 2.
                int result = 2;
                try {
                    Request request = new Request.Builder()
                            .url("https://cloud-config.example/getServerList")
                            .build();
                    Response response = new OkHttpClient().newCall(request).execute();
                    if (response.isSuccessful()) {
                        // The raw body is stored unparsed; readers of this key parse it later.
                        Preferences.putString("server_data_key_new", response.body().string());
                        result = 1;
                    }
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared before posting, so a subscriber reading refreshing while handling the
                // event sees false.
                refreshing = false;
                EventBus.getDefault().post(result);
            }
        }.start();
    }
}
