package com.velnovel.android.da.service.engine.netstats;

import com.velnovel.android.da.common.utilities.English;
import com.velnovel.android.da.common.utilities.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * {@link StatsFileReader} reads space and new line separated ASCII tokens from a stream.
 */
public final class StatsFileReader {

    private final InputStream inputStream;
    private final byte[] buffer;
    private int bufferedCount;
    private boolean lineEnd;

    /**
     * Default constructor
     * 
     * @param stream {@link InputStream object} provided
     * 
     * @throws IOException {@link IOException} thrown if InputStream cannot be read.
     */
    public StatsFileReader(InputStream stream) throws IOException {
        inputStream = stream;
        // A single token must fit in these 4096 bytes. A longer token fills the buffer, and
        // fillBuffer() then throws "Buffer already full!".
        buffer = new byte[4096];
        fillBuffer();
    }

    /**
     * Close the internal {@link InputStream object}
     */
    public final void close() {
        try {
            inputStream.close();
        } catch (IOException e) {
            Log.e("StatsFileReader", Log.format("Failed to close. Error [%s]", e.getMessage()));
        }
    }

    /**
     * Determine whether there is any buffered data.
     * 
     * @return true if there is data available to consume from the buffer false otherwise.
     */
    public final boolean hasBufferedData() {
        return bufferedCount > 0;
    }

    /**
     * Skip the remainder of the current line. If the new line ending the current line has already
     * been consumed, this only clears that state.
     */
    public final void skipLine() throws IOException {
        // When a token ended on a new line, that new line was already consumed with the token, so
        // only the flag needs clearing.
        if (!lineEnd) {
            int index;
            while (true) {
                for (index = 0; index < bufferedCount && buffer[index] != '\n'; index++) {
                    ;
                }
                if (index < bufferedCount) {
                    index++;
                    break;
                }
                // At end of stream the rest of the line is left unconsumed and lineEnd is not
                // changed.
                if (fillBuffer() <= 0) {
                    return;
                }
            }
            consumeBytes(index);
        } else {
            lineEnd = false;
        }
        return;
    }

    /**
     * Read string data contained with in the buffer. The area being read from is terminated by
     * either a space or a new line.
     * 
     * @return {@link String object} containing token identified (see above).
     * 
     * @throws IOException
     */
    public final String readString() throws IOException {
        int index = findTokenEnd();
        final String rtn = new String(buffer, 0, index, "US-ASCII");
        // The +1 drops the terminating space or new line. A new line has already set lineEnd, so
        // further reads fail until skipLine() is called.
        consumeBytes(index + 1);
        return rtn;
    }

    /**
     * Retrieve string data from the first found token within the buffer and expected to be a long
     * value
     * 
     * @return long value retrieved from buffer.
     * 
     * @throws IOException
     */
    public final long readLong() throws IOException {
        final int tokenEnd = findTokenEnd();

        // An empty token, e.g. from two adjacent spaces, parses as 0, and so does a lone "-".
        final boolean negative = buffer[0] == '-';
        // Digits are accumulated as a negative number so that Long.MIN_VALUE, whose magnitude has
        // no positive long, can still be parsed. Example: "12" builds -1, then -12, and is negated
        // at the end.
        long value = 0;
        for (int i = negative ? 1 : 0; i < tokenEnd; i++) {
            final int thisDigit = buffer[i] - '0';
            if (thisDigit < 0 || thisDigit > 9) {
                throw new NumberFormatException(invalidNumberMessage(tokenEnd));
            }
            final long lastValue = value;
            value *= 10;
            value -= thisDigit;
            // Each step must make the value smaller. A step that makes it larger has wrapped and
            // is rejected.
            if (value > lastValue) {
                throw new NumberFormatException(invalidNumberMessage(tokenEnd));
            }
        }
        consumeBytes(tokenEnd + 1); // +1 to skip past the terminating character
        if (!negative) {
            value = -value;
        }
        return value;
    }

    /**
     * Retrieve string data from the first found token within the buffer and expected to be an int
     * value
     * 
     * @return int value retrieved from buffer.
     * 
     * @throws IOException
     */
    public final int readInt() throws IOException {
        final long value = readLong();
        // The value is parsed as a long first so that out-of-range input is reported instead of
        // being truncated.
        if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
            throw new NumberFormatException(English.format(
                "Value [%d] too large for an integer", value));
        }
        return (int)value;
    }

    /**
     * Reads as much data as possible from the stream into the internal buffer.
     * <p>
     * Note: This function throws an exception if the internal buffer is already full. Ensure space
     * is available in the buffer prior to calling this function
     * 
     * @return the number of bytes read or -1 at the end of the underlying stream. This is a
     *         wrapper function around {@link InputStream#read(byte[], int, int)}
     */
    private int fillBuffer() throws IOException {
        // Reads only into the free tail of the buffer, keeping unconsumed bytes at the front.
        final int bytesToRead = buffer.length - bufferedCount;
        if (bytesToRead <= 0) {
            throw new IOException("Buffer already full!");
        }
        int readRtn = inputStream.read(buffer, bufferedCount, bytesToRead);
        if (readRtn != -1) {
            bufferedCount += readRtn;
        }
        return readRtn;
    }

    /**
     * Consume bytes from the start of the buffer. The remaining data is moved to the start of the
     * buffer, which is refilled if it becomes empty.
     * 
     * @param count Number of bytes to consume.
     */
    private void consumeBytes(int count) throws IOException {
        System.arraycopy(buffer, count, buffer, 0, bufferedCount - count);
        bufferedCount -= count;
        // Refills as soon as everything is consumed. At end of stream this leaves bufferedCount at
        // 0, so hasBufferedData() returns false.
        if (bufferedCount <= 0) {
            fillBuffer();
        }
    }

    /**
     * Identify the end of the token at the start of the buffer, reading more data if needed.
     * 
     * @return the position of the space or new line ending the token.
     * 
     * @throws IOException
     */
    private int findTokenEnd() throws IOException {
        // Tokens never span lines: after a new line, skipLine() must be called before reading the
        // next token.
        if (lineEnd) {
            throw new IOException("No tokens on the current line!");
        }
        int index = findToken();
        // No terminator is buffered yet, so more data is read and the search starts again from the
        // beginning of the buffer.
        while (index == bufferedCount) {
            if (fillBuffer() <= 0) {
                throw new IOException("End of stream while searching for next token");
            }
            index = findToken();
        }
        return index;
    }

    /**
     * Search the buffered data for the first space or new line. A new line marks the end of the
     * current line.
     * 
     * @return the position of the first space or new line, or the buffered count if none was found.
     */
    private int findToken() {
        int index;
        for (index = 0; index < bufferedCount; index++) {
            // lineEnd is set as a side effect here, before the token is actually consumed.
            if (buffer[index] == '\n') {
                lineEnd = true;
                break;
            } else if (buffer[index] == ' ') {
                break;
            }
        }
        return index;
    }

    /**
     * String formatted based on the index provided.
     * 
     * @param endIndex Index of the buffer where the end of a series of characters are
     *            located.
     * 
     * @return {@link String} representing the characters defined by to the range 0 to endIndex of
     *         the buffer
     */
    private String invalidNumberMessage(int endIndex) {
        String invalidNumberMessage = null;
        try {
            invalidNumberMessage =
                String.format("Invalid number [%s]", new String(buffer, 0, endIndex, "US-ASCII"));
        } catch (UnsupportedEncodingException rtnVal) {
            // US-ASCII is always supported.
        }
        return invalidNumberMessage;
    }
}
