/*
 * Builds the session-start API call from an install GUID, a session GUID and session details, and
 * forwards the caller's callback to the executor's REST API unchanged. When no details were
 * supplied, executeRequest creates a SessionInfo that holds only startTimeUTC as its start time.
 * It stores that object in the field before logging and calling the API. Equality and hash use the
 * two GUIDs plus sessionInfo.
 */
package ixty.service.queue.request;

import ixty.internal.RestAPI;
import ixty.service.queue.QueueTask;
import ixty.service.queue.RequestTaskExecutor;
import ixty.util.IxtyLog;

import retrofit.Callback;

/**
 * The object which is going to be stored in the queue for the "logSessionStart" event
 */
public class LogSessionStartRequest extends QueueTask {

    private String installGuid;

    private String startTimeUTC;

    private String sessionGuid;

    private RestAPI.SessionInfo sessionInfo;

    public LogSessionStartRequest(String installGuid, String sessionGuid, RestAPI.SessionInfo sessionInfo) {
        this.installGuid = installGuid;
        this.sessionGuid = sessionGuid;
        this.sessionInfo = sessionInfo;
    }

    @Override
    public void executeRequest(RequestTaskExecutor executor, Callback<Object> callback) {
        // The fallback SessionInfo carries only the start time. Because it is saved in the field,
        // any later execution skips this branch.
        if (sessionInfo == null) {
            sessionInfo = new RestAPI.SessionInfo();
            sessionInfo.startTimeUtc = startTimeUTC;
        }
        IxtyLog.d("IxtyQueueService[logSessionStart](), Calling API with installGuid: %s, sessionGuid: %s, sessionInfo.startTimeUtc: %s", installGuid, sessionGuid, sessionInfo.startTimeUtc);
        executor.getRestApi().logSessionStart(installGuid, sessionGuid, sessionInfo, callback);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LogSessionStartRequest that = (LogSessionStartRequest) o;

        // Both GUIDs are dereferenced directly, so equals and hashCode throw NullPointerException
        // if either is null. Only sessionInfo is compared null-safely.
        if (!installGuid.equals(that.installGuid)) return false;
        if (!sessionGuid.equals(that.sessionGuid)) return false;
        if (sessionInfo != null ? !sessionInfo.equals(that.sessionInfo) : that.sessionInfo != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = installGuid.hashCode();
        result = 31 * result + sessionGuid.hashCode();
        result = 31 * result + (sessionInfo != null ? sessionInfo.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "LogSessionStartRequest{" +
                "installGuid='" + installGuid + '\'' +
                ", sessionGuid='" + sessionGuid + '\'' +
                ", sessionInfo=" + sessionInfo +
                '}';
    }
}
