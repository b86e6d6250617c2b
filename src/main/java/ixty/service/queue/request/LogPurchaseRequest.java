/*
 * Queued task that reports a purchase for an install. executeRequest passes the install GUID and
 * purchase details to the executor's REST API, and hands the caller's callback straight through.
 * Equality and hash cover the same two fields, so two tasks for the same install and purchase
 * compare equal.
 */
package ixty.service.queue.request;

import ixty.internal.RestAPI;
import ixty.service.queue.QueueTask;
import ixty.service.queue.RequestTaskExecutor;
import ixty.util.IxtyLog;

import retrofit.Callback;

public class LogPurchaseRequest extends QueueTask {
    private String installGuid;
    private RestAPI.PurchaseInfo purchaseInfo;

    public LogPurchaseRequest(String installGuid, RestAPI.PurchaseInfo purchaseInfo) {
        this.installGuid = installGuid;
        this.purchaseInfo = purchaseInfo;
    }

    @Override
    public void executeRequest(RequestTaskExecutor executor, Callback<Object> callback) {
        // The message is logged only when debug logging is on. purchaseInfo is dereferenced here,
        // so a null purchaseInfo fails before the API call is made.
        IxtyLog.d("IxtyQueueService[logPurchase](sku, orderId, timestamp), Calling API [installGuid:%s], [purchaseInfo.orderId:%s] ", installGuid, purchaseInfo.orderId);
        executor.getRestApi().logPurchase(installGuid, purchaseInfo, callback);
    }

    public RestAPI.PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LogPurchaseRequest)) return false;

        LogPurchaseRequest that = (LogPurchaseRequest) o;

        // Two null GUIDs count as equal here, and the instanceof check above already rejects a
        // null argument.
        if (installGuid != null ? !installGuid.equals(that.installGuid) : that.installGuid != null)
            return false;
        if (purchaseInfo != null ? !purchaseInfo.equals(that.purchaseInfo) : that.purchaseInfo != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = installGuid != null ? installGuid.hashCode() : 0;
        result = 31 * result + (purchaseInfo != null ? purchaseInfo.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LogPurchaseRequest{" +
                "installGuid='" + installGuid + '\'' +
                ", purchaseInfo=" + purchaseInfo +
                '}';
    }
}
