/*
 * Where an image comes from: camera capture or existing picked content.
 */
package app.capture;

public enum ImageSource
{
	TAKE_PICTURE,
	GET_CONTENT
}
