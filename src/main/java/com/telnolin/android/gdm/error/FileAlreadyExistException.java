package com.telnolin.android.gdm.error;

/***************************************************************************
 * It extends the DownloadException class, which is the main exception class
 * From this exception is thrown when a file with same name exists in a
 * particular location specified for file save.
 ***************************************************************************/
public class FileAlreadyExistException extends DownloadException
{

	/**
	 * Fixed serial version. Changing it breaks reading instances serialized under the old value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The message is passed on unchanged to DownloadException.
	 */
	public FileAlreadyExistException(String msg) {
        super(msg);

    }
}
