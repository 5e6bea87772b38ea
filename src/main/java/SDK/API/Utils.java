/*
 * Reports whether any network is connected or connecting. It returns false when the connectivity
 * service or its network list is null, when the list has no active entry, or when any Throwable is
 * raised.
 */
package SDK.API;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {
	public static boolean isNetAvailable(Context context) {
		try {
			
			ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (mgr == null) {
				return false;
			} else {
				NetworkInfo[] infos = mgr.getAllNetworkInfo();

				if (infos == null) {
					return false;
				} else {
					// The first connected-or-connecting entry ends the search; an empty array
					// falls through to false.
					for (NetworkInfo info : infos) {
						if (info.isConnectedOrConnecting())
							return true;
					}
				}
			}
		} catch (Throwable e) {
		}

		return false;
	}
}
