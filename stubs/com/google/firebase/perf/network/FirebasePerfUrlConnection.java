// Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection, not the real library.
// No traces are recorded: the connection is handed back as it came.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection
{
    public static Object instrument(URLConnection connection)
    {
        return connection;
    }
}
