package com.telnolin.android.gdm.error;

/**
 * The main download exception class; FileAlreadyExistException and NoMemoryException extend it.
 */
public class DownloadException extends Exception
{

	private static final long serialVersionUID = 1L;

	public DownloadException(String msg) {
		super(msg);
	}
}
