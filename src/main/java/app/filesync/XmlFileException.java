/*
 * Checked exception for XML read and write failures, optionally wrapping the parser or I/O cause.
 */
package app.filesync;

public final class XmlFileException extends Exception
{
	public XmlFileException(String message, Throwable throwable)
	{
		super(message, throwable);
	}

	public XmlFileException(String message)
	{
		super(message);
	}
}
