package com.daldara.game.common.download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * The random-access file a download lands in.
 */
public class BufferedRandomAccessFile extends RandomAccessFile {
    public BufferedRandomAccessFile(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }
}
