/*
 * Checked base exception for digest errors, with or without a message.
 */
package app.digest.error;

/**
 * 摘要相关异常的基础类。
 */
public class BaseException extends Exception
{
    public BaseException()
    {
        super();
    }

    public BaseException(String message)
    {
        super(message);
    }
}
