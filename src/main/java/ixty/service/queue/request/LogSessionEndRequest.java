/*
 * Queued task that reports the end of a session. executeRequest sends the session GUID and session
 * details to the executor's REST API along with the caller's callback. If no session details were
 * given, it first builds a SessionInfo whose finish time comes from endTimeUTC and keeps it in the
 * field.
 */
package ixty.service.queue.request;

import ixty.internal.RestAPI;
import ixty.service.queue.QueueTask;
import ixty.service.queue.RequestTaskExecutor;
import ixty.util.IxtyLog;

import retrofit.Callback;

public class LogSessionEndRequest extends QueueTask {

    private String sessionGuid;

    private String endTimeUTC;

    private RestAPI.SessionInfo sessionInfo;

    public LogSessionEndRequest(String sessionGuid, RestAPI.SessionInfo sessionInfo) {
        this.sessionGuid = sessionGuid;
        this.sessionInfo = sessionInfo;
    }

    @Override
    public void executeRequest(RequestTaskExecutor executor, Callback<Object> callback) {
        // The built SessionInfo replaces the null field, so a later run reuses it instead of
        // building another.
        if (sessionInfo == null) {
            sessionInfo = new RestAPI.SessionInfo();
            sessionInfo.finishTimeUtc = endTimeUTC;
        }
        IxtyLog.d("IxtyQueueService[logSessionEnd]() sessionGuid: %s, sessionInfo.finishTimeUtc: %s", sessionGuid, sessionInfo.finishTimeUtc);
        executor.getRestApi().logSessionEnd(sessionGuid, sessionInfo, callback);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LogSessionEndRequest that = (LogSessionEndRequest) o;

        // sessionGuid is dereferenced without a null check, so equals and hashCode need a non-null
        // GUID.
        if (!sessionGuid.equals(that.sessionGuid)) return false;
        if (sessionInfo != null ? !sessionInfo.equals(that.sessionInfo) : that.sessionInfo != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = sessionGuid.hashCode();
        result = 31 * result + (sessionInfo != null ? sessionInfo.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LogSessionEndRequest{" +
                "sessionGuid='" + sessionGuid + '\'' +
                ", sessionInfo=" + sessionInfo +
                '}';
    }
}
