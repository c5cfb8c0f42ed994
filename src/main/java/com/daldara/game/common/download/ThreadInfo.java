package com.daldara.game.common.download;

/**
 * A download's saved state: what is fetched, its size and how much of it has landed.
 */
public interface ThreadInfo {
    void setDownLoadManager(ApkDownLoadManager manager);

    String getIconUrl();

    String getUrl();

    int getThreadId();

    int getStart();

    int getEnd();

    int getBeforedownload_size();

    int getFinished();

    String getName();

    int getSize();
}
