package encoding;

/**
 * Encodes the message of an encoder context from its current position.
 */
public interface ContextEncoder
{
    /**
     * Works entirely through the context, so encoding progress and output live there.
     */
    void encode(EncoderContext context);
}
