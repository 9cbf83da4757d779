package com.telnolin.android.gdm.error;

/********************************************************************
 * It extends the DownloadException class, which is the main exception class
 * From this exception is thrown when there is no free space in
 * the particular location specified for file save.
 ********************************************************************/
public class NoMemoryException extends DownloadException
{

	/**
	 * Fixed serial version. Changing it breaks reading instances serialized under the old value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The message is passed on unchanged to DownloadException.
	 */
	public NoMemoryException(String msg) {
        super(msg);

    }
}
