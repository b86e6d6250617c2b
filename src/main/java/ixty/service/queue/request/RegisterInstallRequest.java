/*
 * Registers an app install with the backend. executeRequest starts a new thread that gathers
 * advertising preferences, device details and locale details from the executor's context into a
 * RestAPI.Install. It then calls registerInstall with the app id and the caller's callback. A
 * failed advertising lookup leaves the preferences null instead of stopping the registration.
 * Equality and hash use the app id and install id, both compared null-safely.
 */
package ixty.service.queue.request;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import ixty.internal.RestAPI;
import ixty.service.InstallHelper;
import ixty.service.queue.QueueTask;
import ixty.service.queue.RequestTaskExecutor;
import ixty.util.IxtyLog;

import retrofit.Callback;

public class RegisterInstallRequest extends QueueTask {
    private String appId;
    private String installId;

    public RegisterInstallRequest(String appId, String installId) {
        this.appId = appId;
        this.installId = installId;
    }

    @Override
    public void executeRequest(final RequestTaskExecutor executor, final Callback<Object> callback) {
        // The advertising id lookup blocks, so the request is built and sent off the calling thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on the new thread, so executeRequest returns before the install is
                // registered. The caller learns the outcome only through the callback.
                RestAPI.AdPrefs adPrefs = getAdPrefs(executor.getContext());
                RestAPI.Install install = new RestAPI.Install();
                install.adPrefs = adPrefs;
                install.device = InstallHelper.GetDevice(executor.getContext());
                install.localeInfo = InstallHelper.GetLocaleInfo(executor.getContext());
                install.installGuid = installId;
                IxtyLog.d("BasicServiceImpl[getInstallId](), Calling API for registering app install with installId: %s, appId: %s", install.installGuid, appId);
                executor.getRestApi().registerInstall(appId, install, callback);
            }

        }).start();
    }

    /**
     * Returns null when the advertising info cannot be read. The caller stores that null in
     * install.adPrefs without checking it.
     */
    private RestAPI.AdPrefs getAdPrefs(Context context) {
        IxtyLog.d("BasicServiceImpl[getAdPrefs](), Begin asking for advertising info.");
        RestAPI.AdPrefs adPrefs = null;
        try {
            // Any Exception thrown by this lookup or by fromAdInfo is caught below, and the method
            // then returns null.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            IxtyLog.d("BasicServiceImpl[getAdPrefs](), AdvertisingIdClient returned Info with id: %s", adInfo.getId());
            adPrefs = RestAPI.AdPrefs.fromAdInfo(adInfo);
        } catch (Exception e) {
            // Per IxtyLog.e, the stack trace is logged only when debug logging is on.
            IxtyLog.e("BasicServiceImpl[getAdPrefs](), Error retrieving advertising id", e);
        }
        return adPrefs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RegisterInstallRequest)) return false;

        RegisterInstallRequest that = (RegisterInstallRequest) o;

        if (appId != null ? !appId.equals(that.appId) : that.appId != null) return false;
        if (installId != null ? !installId.equals(that.installId) : that.installId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = appId != null ? appId.hashCode() : 0;
        result = 31 * result + (installId != null ? installId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RegisterInstallRequest{" +
                "appId='" + appId + '\'' +
                ", installId='" + installId + '\'' +
                '}';
    }
}
