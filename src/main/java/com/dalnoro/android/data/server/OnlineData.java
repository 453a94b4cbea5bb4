package com.dalnoro.android.data.server;

import java.io.InputStream;

/**
 * One downloaded body: a single stream, read once, and its size in bytes for progress reports.
 * getInputStream returns the same stream on every call, so a caller can read it and later close
 * it through a second call. The reader must close it.
 */
public class OnlineData {

    private final InputStream inputStream;
    private final long size;

    public OnlineData(InputStream inputStream, long size) {
        this.inputStream = inputStream;
        this.size = size;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * Total byte count of the stream.
     */
    public long getSize() {
        return size;
    }
}
