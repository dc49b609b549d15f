/*
 * Reports whether the device currently has an active network.
 */
package galvario.generalutils.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;

public class NetworkUtils {

    public static boolean isNetworkConnected(@NonNull Context context){
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that an active network exists; it does not call isConnected on it.
        return cm.getActiveNetworkInfo() != null;
    }

}
