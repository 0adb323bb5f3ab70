/*
 * Digest interface whose finish call returns the computed digest bytes.
 */
package app.digest.error;

/**
 * 消息摘要。
 */
public interface Digest
{
    byte[] finish();
}
