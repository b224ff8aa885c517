// Stand-in for the SecNeo app-protection shell's Helper: install would unpack the protected code; this
// build's code is not packed, so there is nothing to unpack.
package com.secneo.abc;

import android.app.Application;
import android.util.Log;

public class Helper {
    public static void install(Application application) {
        Log.i("SecNeoHelper", "code not packed: nothing to install for " + application.getPackageName());
    }
}
