package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a book's package, a plain zip archive of the book's folder (META-INF/book.ncx and the
 * content files it names), into a folder beside it named as the package without ".seeb".
 */
public class SeebUnpacker
{
	/** 1 when the package was unpacked, 0 when it could not be read or written. */
	public int unpack(String seebPath)
	{
		File folder = new File(seebPath.substring(0, seebPath.length() - ".seeb".length()));
		try
		{
			ZipInputStream input = new ZipInputStream(new FileInputStream(seebPath));
			try
			{
				byte[] chunk = new byte[8192];
				for (ZipEntry entry; (entry = input.getNextEntry()) != null;)
				{
					File file = new File(folder, entry.getName());
					if (entry.isDirectory())
					{
						file.mkdirs();
						continue;
					}
					file.getParentFile().mkdirs();
					OutputStream output = new FileOutputStream(file);
					for (int n; (n = input.read(chunk)) != -1;)
					{
						output.write(chunk, 0, n);
					}
					output.close();
				}
			}
			finally
			{
				input.close();
			}
			return 1;
		}
		catch (IOException e)
		{
			DebugLog.log("package " + seebPath + " not unpacked", e);
			return 0;
		}
	}
}
