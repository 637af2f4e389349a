package com.allemex.media;

import java.io.File;

/**
 * RadioStreamWriter's callbacks, made on its writer thread.
 */
public interface DataWriterListener {

    /** A chunk for the FIRST_PLAYER or SECOND_PLAYER command is complete in file. */
    void finishWriting(int command, File file, int bufferSize);

    /** Audio bytes were written to the chunk of command. */
    void onDataWriting(int command);

    /** The stream could not be opened or read. */
    void onConnectionError();
}
