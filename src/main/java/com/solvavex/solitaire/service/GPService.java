/*
 * Runs background work as an Android Service. Each start command that carries a msg extra
 * increments a task count and is forwarded to IncomingHandler, which either downloads a URL to a
 * file with AsyncHttpClient or runs a leaderboard reset check. Each completion callback decrements
 * the task count and calls tryFinish, which stops the service only when no client is bound and the
 * count is zero. Bound clients receive a Messenger over the same handler, so messages they send
 * reach the same switch.
 */
package com.solvavex.solitaire.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.solvavex.async.IOnFinish;
import com.solvavex.solitaire.leaderboard.LeaderboardApiHelper;
import com.solvavex.solitaire.leaderboard.model.LeaderboardResponse;

import java.io.File;

import net.zenvevik.android.utils.Logger;

public class GPService extends Service {
    public static final int MSG_NONE = 0;
    public static final int MSG_LDB_RESET = 2;
    public static final int MSG_DOWNLOAD_FILE = 3;
    public static final String URL = "url";
    public static final String FILE_SAVE_PATH = "file_path";
    /**
     * mBinders counts bound clients and mTasks counts started jobs that have not finished.
     * Together they decide when tryFinish may call stopSelf.
     */
    private int mBinders;
    private int mTasks;

    IncomingHandler mHandler = new IncomingHandler();

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("onCreate");
        mTasks = 0;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Logger.d("onStart");
    }


    @Override
    public IBinder onBind(Intent intent) {
        Logger.d("onBind()");
        mBinders++;
        // Each bind gets a new Messenger, but all of them deliver to the single mHandler.
        final Messenger mMessenger = new Messenger(mHandler);
        return mMessenger.getBinder();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d("onStartCommand()");
        // Intents without a msg extra are ignored and add no task.
        if (intent != null && intent.hasExtra("msg")) {
            int msg = intent.getIntExtra("msg", MSG_NONE);
            Logger.d("msg " + msg);
            // The task is counted before dispatch, so hasWork is already true if tryFinish runs
            // before the handler processes the message.
            mTasks++;
            if (msg == MSG_DOWNLOAD_FILE) {
                Message message = mHandler.obtainMessage(msg);
                Bundle data = new Bundle();
                // The URL and save path are copied into the message Bundle so the handler can read
                // them. Either may be missing, and the handler checks for that.
                if (intent.hasExtra(URL)) {
                    data.putString(URL, intent.getStringExtra(URL));
                }
                if (intent.hasExtra(FILE_SAVE_PATH)) {
                    data.putString(FILE_SAVE_PATH, intent.getStringExtra(FILE_SAVE_PATH));
                }
                message.setData(data);
                mHandler.sendMessage(message);
            } else {
                mHandler.sendEmptyMessage(intent.getIntExtra("msg", msg));
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.d("onUnbind()");
        mBinders--;

        // Unbinding the last client stops the service only if no task is pending; otherwise the
        // last task callback stops it.
        if (mBinders <= 0) tryFinish();

        return super.onUnbind(intent);
    }

    private void tryFinish() {
        Logger.d("tryFinish mBinders " + mBinders + " hasWork " + hasWork());
        if (mBinders <= 0 && !hasWork()) stopSelf();
    }

    public static Intent getIntent(Context context, int msg) {
        Intent intent = new Intent(context, GPService.class);
        intent.putExtra("msg", msg);
        return intent;
    }

    public static Intent getDownloadFileIntent(Context context, String url, String pathToSave) {
        Intent intent = new Intent(context, GPService.class);
        intent.putExtra("msg", MSG_DOWNLOAD_FILE);
        intent.putExtra(URL, url);
        intent.putExtra(FILE_SAVE_PATH, pathToSave);
        return intent;
    }

    @Override
    public void onDestroy() {
        Logger.d("onDestroy()");
        super.onDestroy();
    }

    private boolean hasWork() {
        return mTasks > 0 ? true : false;
    }

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_FILE: {
                    Bundle data = msg.getData();
                    String url = "";
                    String filePath = "";
                    // A missing key reads as null, and TextUtils.isEmpty below treats null and
                    // empty alike.
                    if (data != null) {
                        url = data.getString(URL);
                        filePath = data.getString(FILE_SAVE_PATH);
                    }
                    Logger.d("download file msg " + url + " path " + filePath);
                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        // The request runs asynchronously, so handleMessage returns at once and
                        // the task stays counted until onSuccess or onFailure runs.
                        final AsyncHttpClient httpClient = new AsyncHttpClient(false, 80, 443);
                        httpClient.get(url, new FileAsyncHttpResponseHandler(file) {
                            @Override
                            public void onSuccess(File file) {
                                super.onSuccess(file);
                                if (file != null) Logger.d("file downloaded at" + file.getAbsolutePath());
                                mTasks--;
                                tryFinish();
                            }

                            @Override
                            public void onFailure(int statusCode, Throwable error, File file) {
                                Logger.d("statusCode " + statusCode + " e " + error.getMessage());
                                mTasks--;
                                tryFinish();
                            }

                        });
                        super.handleMessage(msg);
                        break;
                    } else {
                        Logger.d("incomplete data for file download ");
                        // Invalid input still releases the task counted in onStartCommand, so the
                        // service can stop.
                        mTasks--;
                        tryFinish();
                        super.handleMessage(msg);
                        break;
                    }
                }

                case MSG_NONE:
                    tryFinish();
                    // falls through to the leaderboard reset check
                case MSG_LDB_RESET: {
                    Logger.d("ldb reset msg");
                    // The reset check runs in the background, and the task count drops only in
                    // onFinish.
                    LeaderboardApiHelper.checkResetInBackground(GPService.this, new IOnFinish<LeaderboardResponse>() {
                        @Override
                        public void onFinish(LeaderboardResponse response) {
                            mTasks--;
                            tryFinish();
                        }
                    });
                    break;
                }

                default: {
                    super.handleMessage(msg);
                }
            }
        }
    }
}
