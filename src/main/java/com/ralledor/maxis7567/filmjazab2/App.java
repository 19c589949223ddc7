/*
 * Sets up process-wide state when the app starts. It installs a CrashHandler for uncaught
 * exceptions on every thread, registers two server addresses built from Criptor-decrypted values
 * in Api.addressList, selects one with Api.nextAddress, and creates the shared Picasso instance.
 */
package com.ralledor.maxis7567.filmjazab2;

import android.app.Application;

import com.ralledor.maxis7567.filmjazab2.services.Api;
import com.ralledor.maxis7567.filmjazab2.tools.CrashHandler;
import com.ralledor.maxis7567.filmjazab2.tools.Criptor;
import com.ralledor.maxis7567.filmjazab2.tools.PicassoSingleton;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext()));

        Api.addressList.add(
                new Api.Address(Criptor.decrypt1("VhJKNVLq2AURdlaqFQk+FhV3lCGk37cDy/MqMMXz4Q7GE8c/z2eu0Sahjc3x/Tn9"),
                        "client1",
                        Criptor.cDecrypt1())
        );

        Api.addressList.add(
                new Api.Address(Criptor.decrypt1("aA0WbOinRJgt4yXdHXNSbh3tDGefBuBwuYfZxuHANBdU49Ewe3cxrgxYEKhjGOc5"),
                        "client2",
                        Criptor.cDecrypt1())
        );

        // Runs after both adds, so the list is filled before an address is chosen.
        Api.nextAddress(this);
        PicassoSingleton.getInstance(this);
    }
}
