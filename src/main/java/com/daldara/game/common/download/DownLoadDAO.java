package com.daldara.game.common.download;

/**
 * Keeps each download's state, by its address, so a stopped download resumes where it stopped.
 */
public interface DownLoadDAO {
    void saveApkInfo(ThreadInfo info);

    ThreadInfo getThreadInfos(String url);

    void updateInfo(int threadId, int beforedownloadSize, int finished, String url);

    void delete(String url);

    /**
     * @return true when nothing is saved for the address, that is for a first download
     */
    boolean getApkInfo(String url);
}
