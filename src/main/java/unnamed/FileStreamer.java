package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reads a file on its own thread in 64 KiB chunks and passes a copy of each chunk to the listener,
 * pausing 20 ms between chunks.
 */
public final class FileStreamer extends Thread {
    public interface ChunkListener {
        /**
         * Called for each chunk read from the file.
         * @param chunk the file, or part of a file
         * @param isFirst true for the first chunk
         * @param isLast true for the last/only chunk
         */
        public void onChunk(FileStreamer sender, byte[] chunk, boolean isFirst, boolean isLast);
        public void onError(FileStreamer sender);
    }

    public ChunkListener listener;
    public File file;
    public String tag;

    public FileStreamer(File file, String tag) {
        this.file = file;
        this.tag = tag;
    }

    @Override
    public void run() {
        final int bufSize = 1024 * 64;
        final byte[] buf = new byte[bufSize];

        int numRead;
        long totalNumRead = 0;

        try (InputStream fis = new FileInputStream(file)) {
            // An interrupt is checked before each read; one during the pause keeps its flag.
            while (!isInterrupted() && (numRead = fis.read(buf)) != -1) {
                totalNumRead += numRead;
                // First when the running total equals this read, last when it reaches the file
                // length. A 100 KiB file usually yields 64 KiB (first) then 36 KiB (last). An
                // empty file yields no chunk.
                if (listener != null) listener.onChunk(this, Arrays.copyOfRange(buf, 0, numRead),
                        totalNumRead == numRead, totalNumRead == file.length());

                try {
                    sleep(20);
                } catch(InterruptedException e) {
                    interrupt();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Open and read failures both report onError; chunks already delivered stand.
            if (listener != null) listener.onError(this);
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) listener.onError(this);
        }
    }
}
