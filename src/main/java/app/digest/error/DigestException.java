/*
 * Signals a failure while producing a message digest; both constructors pass straight through to
 * BaseException, with or without a message.
 */
package app.digest.error;

/**
 * 生成消息摘要时可能引发的异常。
 */
public final class DigestException extends BaseException
{
    // =========================================================
    // Construction Methods

    /**
     * 构造摘要异常。
     */
    public DigestException()
    {
        super();
    }

    /**
     * 构造具有异常原因说明的摘要异常。
     *
     * @param message
     *         异常的原因说明。
     */
    public DigestException(String message)
    {
        super(message);
    }
}
