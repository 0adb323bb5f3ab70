/*
 * Splits message bytes into 4-byte blocks for a subclass: update either fills the shared buffer or
 * passes whole blocks straight to processBlock, while byteCount tracks every byte. finish must
 * come last; it pads, then calls processLength and onFinish in that order.
 */
package app.digest.block;

/**
 * 用来计算消息摘要的基础类。
 *
 */
public abstract class BlockDigest
{
    private byte[] block;
    private int blockOffset;
    private long byteCount;

    // =========================================================
    // Construction Methods

    /**
     * 消息摘要的基础类构造方法。
     */
    protected BlockDigest()
    {
        super();

        block = new byte[4];
        blockOffset = 0;
    }

    // =========================================================
    // Implementation Methods

    /**
     * 更新消息摘要。
     *
     * @param data
     *            消息摘要更新所需的 byte。
     */
    private void updateByte(byte data)
    {
        // Filling the fourth slot processes the block in place and rewinds the offset, so the same
        // buffer is reused for the next block.
        block[blockOffset++] = data;
        if(blockOffset == block.length)
        {
            processBlock(block, 0);
            blockOffset = 0;
        }
        byteCount += 1;
    }

    // =========================================================
    // Protected Methods

    /**
     * 完成消息摘要的计算。
     */
    public final void finish()
    {
        // Taken before padding, so pad bytes are not counted. With 5 bytes in, bitLength is 40 and
        // the offset is 1: 0x80 goes to index 1 and zeros to 2 and 3. At offset 3 the 0x80
        // completes the block and no zeros follow.
        long bitLength = byteCount << 3;
        updateByte((byte)128);
        while(blockOffset != 0)
        {
            updateByte((byte)0);
        }
        processLength(bitLength);
        onFinish();
    }

    /**
     * 处理消息的位长度。
     *
     * @param bitLength
     *            消息的位长度。
     */
    protected abstract void processLength(long bitLength);

    protected abstract void processBlock(byte[] in, int inOffset);

    protected abstract void onFinish();

    // =========================================================
    // Public Methods

    /**
     * 更新消息摘要。
     *
     * @param input
     *            原始消息的字节数组。
     * @param offset
     *             原始消息的索引偏移。
     * @param length
	* 消息的长度。
     */
    public final void update(byte[] input, int offset, int length)
    {
        // fill the current word
        while((blockOffset != 0) && (length > 0))
        {
            updateByte(input[offset]);
            offset++;
            length--;
        }
        // process whole words.
        while(length > block.length)
        {
            // Whole blocks are read straight from input, bypassing updateByte, so byteCount is
            // raised here by hand. The strict > leaves a final full block to the byte loop: length
            // 4 at offset 0 goes through updateByte.
            processBlock(input, offset);
            offset += block.length;
            length -= block.length;
            byteCount += block.length;
        }
        // load in the remainder.
        while(length > 0)
        {
            updateByte(input[offset]);
            offset++;
            length--;
        }
    }

    /**
     * 重新开始计算消息摘要。
     */
    public void reset()
    {
        byteCount = 0;
        blockOffset = 0;
        for(int i = 0; i < block.length; i++)
        {
            block[i] = 0;
        }
    }
}
