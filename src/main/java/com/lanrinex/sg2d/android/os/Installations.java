package com.lanrinex.sg2d.android.os;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * An id for this installation of the app: a random UUID made on the first call and kept in the
 * app's files dir, so later calls and later starts give the same id.
 */
public class Installations
{
	private static final String INSTALLATION = "INSTALLATION";
	private static String sID = null;

	public synchronized static String id(Context context)
	{
		if (sID == null)
		{
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try
			{
				if (!installation.exists())
				{
					FileOutputStream out = new FileOutputStream(installation);
					out.write(UUID.randomUUID().toString().getBytes());
					out.close();
				}

				RandomAccessFile in = new RandomAccessFile(installation, "r");
				byte[] bytes = new byte[(int) in.length()];
				in.readFully(bytes);
				in.close();
				sID = new String(bytes);
			}
			catch (IOException e)
			{
				throw new RuntimeException(e);
			}
		}
		return sID;
	}
}
