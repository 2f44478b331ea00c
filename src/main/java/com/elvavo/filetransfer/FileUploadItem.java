/*
 * Upload item backed by a local File: size and path come from the file, the name from setName when
 * set, otherwise the file's name, and prepare needs no work.
 */
package com.elvavo.filetransfer;

import java.io.File;
import java.io.IOException;

class FileUploadItem extends UploadItem
{
	File file;

	FileUploadItem(String path)
	{
		this.file = new File(path);
	}

	FileUploadItem(File file)
	{
		this.file = file;
	}

	@Override
	public long getSize()
	{
		return file.length();
	}

	@Override
	public String getPath()
	{
		return file.getPath();
	}

	@Override
	public String getName()
	{
		if (name != null)
			return name;
		return file.getName();
	}

	@Override
	public void prepare() throws IOException
	{
		// nothing
	}
}
