package ixty.service.queue;

import retrofit.RetrofitError;

/**
 * RequestTaskExecutor calls this only for RegisterInstallRequest tasks. The failure method fires
 * on every failed attempt, including attempts that will be retried.
 */
public interface InstallObserver {

    /**
     * Called when the install registration request has been successfully delivered to the server.
     */
    void successfullyRegistered();

    /**
     * Called when the install registration request hasn't been successfully delivered to the server.
     */
    void unsuccessfullyRegistered(RetrofitError error);

}
