/*
 * Singleton that moves server data into local storage. It streams a download into a file and
 * reports progress on the main thread. It refreshes the remote config at most once per period. It
 * writes one effect's info into the content provider in a single batch. Config flows from
 * ServerAccessor through DataConvertor into PFSettings.
 */
package com.dalnoro.android.data;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnoro.android.data.db.PFDatabaseContract;
import com.dalnoro.android.data.model.Config;
import com.dalnoro.android.data.model.json.ConfigJson;
import com.dalnoro.android.data.model.json.EffectInfoJson;
import com.dalnoro.android.data.server.OnlineData;
import com.dalnoro.android.data.server.ServerAccessor;
import com.dalnoro.android.util.exceptions.PFDataReadingException;
import com.dalnoro.android.util.exceptions.PFDataWritingException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

import retrofit.RetrofitError;

public class DataLoader {
    /**
     * Period in seconds: 24 * 60 * 60 = 86400, one day.
     */
    private static final long ConfigUpdatePeriod = 24 * 60 * 60;

    private static DataLoader ourInstance = new DataLoader();

    public static DataLoader getInstance() {
        return ourInstance;
    }

    private DataLoader() {
    }

    private interface CountingCopyCallback {
        void onDataCopied(long count);
    }

    public interface LoadDataCallback {
        void onProgressChanged(double progress);
    }

    /**
     * A read failure is wrapped as DataLoadingException. A write failure propagates as
     * PFDataWritingException. FileNotFoundException comes from opening the target file. Both
     * streams are closed in every case.
     */
    public void loadDataToFile(String url, final File file, final LoadDataCallback callback) throws DataLoadingException, PFDataWritingException, FileNotFoundException {
        final OnlineData data = ServerAccessor.getInstance().getOnlineDataForPath(url);

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            copyData(data.getInputStream(), fileOutputStream, new CountingCopyCallback() {
                // Running byte total across chunks. A posted runnable reads it when it runs, so it
                // may report a larger total than at post time.
                private long sum = 0;

                @Override
                public void onDataCopied(long count) {
                    sum += count;
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            // Multiplying by 1.0 forces floating division, so 512 of 2048 bytes
                            // gives 0.25 rather than 0.
                            callback.onProgressChanged(sum * 1.0 / data.getSize());
                        }
                    });
                }
            });
        } catch (PFDataReadingException e) {
            throw new DataLoadingException(e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Closed in finally so the server stream is released even when copying fails.
                data.getInputStream().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With no stored date the update time is epoch 0, so the first call always reloads.
     */
    public void reloadConfigIfNeeded() {
        Date updated = PFSettings.getInstance().getConfigLastUpdateDate();
        Date curr = new Date();
        // Date times are in milliseconds, the period is in seconds
        if (curr.getTime() - updated.getTime() > ConfigUpdatePeriod * 1000) {
            try {
                loadConfig();
            } catch (DataLoadingException e) {
                e.printStackTrace();
                return;
            }

            // Recorded only after a successful load; a failed load returns early, so the next call
            // retries.
            PFSettings.getInstance().setConfigLastUpdateDate(curr);
        }
    }

    /**
     * Copies in 1024-byte chunks. Write errors become PFDataWritingException and read errors
     * become PFDataReadingException, so callers can tell which side failed. Returns the total
     * bytes copied.
     */
    private long copyData(InputStream inputStream, OutputStream outputStream, CountingCopyCallback callback) throws PFDataWritingException, PFDataReadingException {
        byte[] buffer = new byte[1024];
        int length;
        long totalLength = 0;
        try {
            while (true) {
                length = inputStream.read(buffer);
                if (-1 != length) {
                    try {
                        outputStream.write(buffer, 0, length);
                    } catch (IOException e) {
                        throw new PFDataWritingException(e);
                    }
                    totalLength += length;
                    // Reports the size of this chunk, not the running total; the callback keeps
                    // its own sum.
                    callback.onDataCopied(length);
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            throw new PFDataReadingException(e);
        }

        return totalLength;
    }

    /**
     * Fetches one effect's info, then applies all of its insert operations in one batch.
     */
    public void loadEffectInfoFromServerToDb(Context context, String effectId) throws DataLoadingException {
        ArrayList<ContentProviderOperation> ops
                = new ArrayList<>();
        EffectInfoJson effectInfo = null;
        try {
            effectInfo = ServerAccessor.getInstance().loadEffectInfo(effectId);
        } catch (RetrofitError e) {
            // Server errors are recorded in Crashlytics before being rethrown as
            // DataLoadingException.
            FirebaseCrashlytics.getInstance().recordException(e);
            throw new DataLoadingException(e);
        }
        ops.addAll(effectInfo.insertOperations(context));


        try {
            // A batch failure is logged and thrown, so the caller does not read back missing rows.
            context.getContentResolver().
                    applyBatch(PFDatabaseContract.AUTHORITY, ops);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
            throw new DataLoadingException(e);
        }
    }

    /**
     * PFSettings.setConfig caches the new config, persists it and notifies its registered
     * listeners.
     */
    private void loadConfig() throws DataLoadingException {
        ConfigJson config = ServerAccessor.getInstance().getConfig();
        Config con = DataConvertor.convertConfigFromJson(config);
        PFSettings.getInstance().setConfig(con);
    }
}
