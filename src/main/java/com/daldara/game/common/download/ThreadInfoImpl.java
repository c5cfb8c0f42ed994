/*
 * Holds one download record as read from or written to the download_info table, with every field
 * but the manager fixed at construction.
 */
package com.daldara.game.common.download;

public class ThreadInfoImpl implements ThreadInfo {
    private final String iconUrl, url, name;
    /**
     * finished and beforedownloadSize are copies taken when the object was built;
     * DownLoadDAOImpl.updateInfo changes the stored row, not this object.
     */
    private final int threadId, start, end, beforedownloadSize, finished, size;
    /**
     * The only mutable field, set after construction through setDownLoadManager and null until
     * then.
     */
    private ApkDownLoadManager manager;

    /**
     * Parameters come in the order DownLoadDAOImpl.getThreadInfos passes its columns: icon address
     * before address, thread id third.
     */
    public ThreadInfoImpl(String iconUrl, String url, int threadId, int start, int end, int beforedownloadSize,
                          int finished, String name, int size) {
        this.iconUrl = iconUrl;
        this.url = url;
        this.threadId = threadId;
        this.start = start;
        this.end = end;
        this.beforedownloadSize = beforedownloadSize;
        this.finished = finished;
        this.name = name;
        this.size = size;
    }

    @Override
    public void setDownLoadManager(ApkDownLoadManager manager) {
        this.manager = manager;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public int getThreadId() {
        return threadId;
    }

    @Override
    public int getStart() {
        return start;
    }

    @Override
    public int getEnd() {
        return end;
    }

    @Override
    public int getBeforedownload_size() {
        return beforedownloadSize;
    }

    @Override
    public int getFinished() {
        return finished;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getSize() {
        return size;
    }
}
