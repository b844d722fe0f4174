package syrelix.Diaro.Settings.Backup;

import java.io.File;
import java.util.ArrayList;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/** Backup and sync zips: files and folders in, everything out. */
public class Zip
{
	/** Puts the files and folders (a folder under its own name) in a new zip; an old zip there is replaced. */
	public static void makeZip(ArrayList<String> paths, File zip) throws ZipException
	{
		zip.delete();
		zip.getParentFile().mkdirs();
		ZipFile zipFile = new ZipFile(zip);
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
		for (String path : paths)
		{
			File file = new File(path);
			if (file.isDirectory()) zipFile.addFolder(file, parameters);
			else if (file.exists()) zipFile.addFile(file, parameters);
		}
	}

	/** Extracts the whole zip into dir; a null or empty password means none. */
	public static void extractZip(String zip, String dir, String password) throws ZipException
	{
		ZipFile zipFile = new ZipFile(zip);
		if (zipFile.isEncrypted() && password != null && !password.equals("")) zipFile.setPassword(password);
		zipFile.extractAll(dir);
	}
}
