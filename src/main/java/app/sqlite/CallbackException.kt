/*
 * Pairs a Channel value with the Throwable that also becomes the exception's cause.
 */
package app.sqlite

class CallbackException(
    val callbackName: Channel,
    override val cause: Throwable
) : RuntimeException(cause){
}
