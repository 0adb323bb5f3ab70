/*
 * Holds a finished digest as a private byte array and returns it through the Digest interface's
 * finish method. The public constructor copies the whole given array, so later changes to the
 * caller's array do not reach the snapshot. finish returns the internal array itself, not a copy.
 */
package app.digest.snapshot;

import app.digest.error.Digest;

/**
 * 消息摘要的快照。
 *
 */
public final class DigestSnapshot implements Digest
{
    // =========================================================
    // Private Fields

    // hash snapshot.
    private byte[] data;

    // =========================================================
    // Construction Methods

    /**
     * 构造消息摘要快照。
     *
     * @param data
     *            字节数组表示的消息摘要快照。
     */
    public DigestSnapshot(byte[] data)
    {
        this(data, data.length);
    }

    /**
     * 构造消息摘要快照。
     *
     * @param data
     *            字节数组，即消息摘要。
     * @param length
     *            摘要的长度。
     */
    private DigestSnapshot(byte[] data, int length)
    {
        super();

        this.data = new byte[length];
        System.arraycopy(data, 0, this.data, 0, length);
    }

    // =========================================================
    // Override Methods

    public final byte[] finish()
    {
        return data;
    }
}
