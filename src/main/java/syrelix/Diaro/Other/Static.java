package syrelix.Diaro.Other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.Dropbox.ActivityDropbox;
import syrelix.Diaro.EntryInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Date;
import java.text.DateFormat;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Application-wide state and helpers. The static fields are shared by every screen, and mPrefs and
 * the month and weekday lists must be set before the methods that read them.
 */
public class Static
{
	public static Context diaroContext;
	
	public static SharedPreferences mPrefs;
	
    public static int mCurrentScreen = 0;

//	Intents
	public static final int INTENT_DIARO			= 0;
	public static final int INTENT_LOCK				= 1;
	public static final int INTENT_VIEW				= 2;
	public static final int INTENT_SHARE_ENTRY		= 3;
	public static final int INTENT_PHOTO_VIEW		= 4;
	public static final int INTENT_ADDEDIT_ENTRY	= 5;
	public static final int INTENT_SELECT_PICTURE	= 6;
	public static final int INTENT_CAPTURE_IMAGE	= 7;
	public static final int INTENT_ADDEDIT_CATEGORY	= 8;
	public static final int INTENT_SETTINGS			= 9;
	public static final int INTENT_SETTINGS_GROUP	= 10;
	public static final int INTENT_SETTINGS_LOCK	= 11;
	public static final int INTENT_DROPBOX_CONNECT	= 12;
	public static final int INTENT_TWITTER_CONNECT	= 13;
	public static final int INTENT_PRO_VERSION		= 14;

//	Paths
	public static final String DIARO_APP_PATH		= Environment.getExternalStorageDirectory()+"/Diaro";
	/**
	 * These paths are built from the external storage root once, when the class loads.
	 */
	public static final String BACKUP_PATH			= DIARO_APP_PATH+"/backup";
	public static final String MEDIA_PATH			= DIARO_APP_PATH+"/media";
	public static final String MEDIA_PHOTO_PATH		= MEDIA_PATH+"/photos";
	public static final String MEDIA_AUDIO_PATH		= MEDIA_PATH+"/audio";
	public static final String TEMP_PATH			= DIARO_APP_PATH+"/tmp";
	public static final String TEMP_SYNC_PATH		= TEMP_PATH+"/sync";
	public static final String TEMP_BACKUP_PATH		= TEMP_PATH+"/backup";
	
//	Backup & Sync related
	public static final String BACKUP_XML_FILENAME	= "DiaroExport.xml";
	public static final String SYNC_XML_FILENAME	= "DiaroSync.xml";
	public static final String SYNC_ZIP_FILENAME	= "DiaroSync.zip";
	public static final String DROPBOX_BACKUPS_PATH	= "/Backups/";
	public static final String DROPBOX_SYNC_PATH	= "/Sync";
	
	public static String viaString;
	
	public static int longStatus			= 0;
	
//	Content display width & height
	public static int displayHeight, displayWidth;

	public static CharSequence[] backgroundColors = new CharSequence[8];
	
//	Ask for password
	public static boolean askForPass		= true;
	
//	Restart & Exit app
	public static boolean restartApp		= false;
	public static boolean exitApp			= false;
	
//	Months array
	public static ArrayList<String> monthsArrayList;
	
//	Days of week array
	public static ArrayList<String> weekDaysArrayList;
	
//	Android API version
	public static final int androidApiVersion = Build.VERSION.SDK_INT;
	
//	Log name
	public static String TAG = "Diaro";
	
	private static Toast myToast;

//	Get Formatted date based on ms
	public static String getFormattedDateByTime(long time, String formatType)
	{
		String retString	= "";
		
		try 
		{
			// An invalid pattern throws here, and the method then returns an empty string. The
			// default locale and time zone apply.
			DateFormat dateFormatter = new SimpleDateFormat(formatType);
			retString	= dateFormatter.format(new Date(time));
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return retString;
	}
	
//	Get digit with (0) front
	public static String getDigitWithFrontZero(int digit)
	{
		String retString	= "";
		
		// Example: 7 gives "07" and 12 gives "12".
		if(digit<10)
		{
			retString	= "0"+digit;
		}
		else
		{
			retString	= String.valueOf(digit);
		}
		
		return retString;
	}

//	Get the day of week name by its 1-based number
	public static String getDayOfWeek(int dayOfWeek, int cut)
	{
		String retDay	= "";
		// The number is 1-based, so 1 reads index 0. Out-of-range values throw, since only the cut
		// is guarded.
		int currentDay	= dayOfWeek-1;
		
		retDay			= weekDaysArrayList.get(currentDay);
		
		// Example: a cut of 3 on "Monday" gives "Mon". A cut longer than the name throws, and the
		// full name is kept.
		if(cut>0)
		{
			try
			{
				retDay	= retDay.substring(0, cut);
			}
			catch(Exception e)
			{}
		}
			
		return retDay;
	}

//	Get month name by its 1-based number
	public static String getMonth(int month, int cut)
	{
		String retMonth	= "";
		int currentMonth= month-1;

		retMonth		= monthsArrayList.get(currentMonth);

		if(cut>0)
		{
			try
			{
				retMonth	= retMonth.substring(0, cut);
			}
			catch(Exception e)
			{}
		}

		return retMonth;
	}
	
//	Delete folder
	public static boolean deleteFolder(File dir)
	{
		// Children are deleted first because File.delete fails on a non-empty directory. The first
		// failure stops the walk and leaves the rest in place.
		if (dir.isDirectory())
		{
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++)
			{
				boolean success = deleteFolder(new File(dir, children[i]));
				if (!success)
				{
					return false;
				}
			}
		}

		return dir.delete();
	}
	
//	Copy file
	public static boolean copyFileOrDirectory(File sourceFile, File targetFile)
	{
		// Errors are logged and make the result false, so a partial copy is told from a full one.
		boolean copied = true;
		try
		{	
			if(sourceFile.isDirectory())
			{
				targetFile.mkdirs();
				String[] children = sourceFile.list();
				for (int i = 0; i < children.length; i++)
				{
					copied = copyFileOrDirectory(new File(sourceFile, children[i]), new File(targetFile, children[i])) && copied;
				}
			}
			else if(sourceFile.exists())
			{
				// Parent directories are created so that copying into a new tree works.
				File parentDirectory	= new File(targetFile.getParent());
				parentDirectory.mkdirs();
				
				InputStream in			= new FileInputStream(sourceFile);
				OutputStream out		= null;
				try
				{
					out		= new FileOutputStream(targetFile);

					// Transfer bytes from in to out
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0)
					{
						out.write(buf, 0, len);
					}
				}
				finally
				{
					in.close();
					if(out!=null) out.close();
				}
			}
		}
		catch (Exception e)
		{
			logError("copyFileOrDirectory e: "+e);
			copied = false;
		}
		return copied;
	}
	
//	Move file
	public static void moveFileOrDirectory(File sourceFile, File targetFile)
	{
		// renameTo fails, for example, across file systems or onto an existing target. In that
		// case the source is copied and then deleted, only when the whole copy succeeded.
		try
		{
			// try first to rename old directory
			if(!sourceFile.renameTo(targetFile))
			{
				// if unsuccessful copy and delete it
				if(copyFileOrDirectory(sourceFile, targetFile)) deleteFolder(sourceFile);
			}
		}
		catch(Exception e)
		{
			logError("moveFileOrDirectory e: "+e);
		}
	}
	
//	Rename old directories (Photos fix)
	public static void renameOldDirectoriesFromIDtoUID()
	{
		logError("renameOldDirectoriesFromIDtoUID()");
		
		try
		{
			File mediaPhotosDirectory	= new File(MEDIA_PHOTO_PATH);
			File photoDirFile;
			
			File[] entriesPhotoDirsList		= mediaPhotosDirectory.listFiles();
			File newPhotoDirFile;
			int i = 0;
			String photoDirName;
			String entryUID;
			
			for(i=0; i<entriesPhotoDirsList.length; i++)
			{
				photoDirFile	= entriesPhotoDirsList[i];
				photoDirName	= photoDirFile.getName();
				
				try
				{
					// Only directories named by a positive number are converted. Other names throw
					// or fail the check and are skipped.
					int dirNameID	= Integer.parseInt(photoDirName);
					if(dirNameID>0)
					{
						entryUID		= DBAdapter.getRowUIDByID("diaro_entries", dirNameID);
		
						newPhotoDirFile	= new File(MEDIA_PHOTO_PATH+"/"+entryUID);
						// If a UID directory already exists, the old ID directory is deleted
						// rather than merged.
						if(newPhotoDirFile.exists())
						{
		//					delete an old directory
							deleteFolder(photoDirFile);
						}
						else
						{
		//					rename an old directory
							if(photoDirFile.renameTo(newPhotoDirFile))
							{

							}
						}
					}
				}
				catch(Exception e)
				{}
			}

		}
		catch(Exception e)
		{
			logError("renameOldDirectories e: "+e);
		}
	}

//	Cut extensions from photo file names (Photos fix)
	public static void renamePhotosCutExtension()
	{
		logError("renamePhotosCutExtension()");
		int j					= 0;
		
		try
		{
			File mediaPhotosDirectory	= new File(MEDIA_PHOTO_PATH);
			File photoDirFile;
			
			File[] entriesPhotoDirsList		= mediaPhotosDirectory.listFiles();

			String photoFileName;
			File photoFile;
			String newFileName;
			File newPhotoFile;
			int cut;
			
			for(int i=0; i<entriesPhotoDirsList.length; i++)
			{
				photoDirFile	= entriesPhotoDirsList[i];
				logError("renamePhotosCutExtension() photo dir: "+photoDirFile.getName());
				
				if(photoDirFile.isDirectory())
				{
					File[] entryPhotoFilesList		= photoDirFile.listFiles();

					for(j=0; j<entryPhotoFilesList.length; j++)
					{
						photoFile				= entryPhotoFilesList[j];
						photoFileName			= photoFile.getName();
						
						logError("renamePhotosCutExtension() photoFileName: "+photoFileName);
						
						// Names without a dot, or starting with one, are left alone.
						if(photoFileName.indexOf(".")>0)
						{
							try
							{
								// Everything from the first dot onward is cut. Example:
								// "abc.jpg.tmp" has length 11 and its first dot at 3, so 8
								// characters go and "abc" remains.
								cut				= photoFileName.length() - photoFileName.indexOf(".");
								newFileName		= photoFile.getAbsolutePath().substring(0, photoFile.getAbsolutePath().length()-cut);
								
								logError("renamePhotosCutExtension() '"+photoFileName+"' new file name: "+newFileName);
								
								newPhotoFile	= new File(newFileName);
								photoFile.renameTo(newPhotoFile);
							}
							catch(Exception e)
							{
								logError("renamePhotosCutExtension() Failed to rename photo file '"+photoFileName+"', e: "+e);
							}
						}
					}
				}
			}

		}
		catch(Exception e)
		{
			logError("renameOldDirectories e: "+e);
		}
	}
	
//	********************************************************************************
//	*	DROPBOX
//	********************************************************************************
//	Dropbox API
	public static DropboxAPI<AndroidAuthSession> dropboxApi;
	
//	Get Dropbox API
	public static void getDropboxApi(Context context)
	{
		// This prompts through ActivityDropbox when no API object exists or the connected flag is
		// off. The context must be an Activity, and the result comes back with
		// INTENT_DROPBOX_CONNECT.
		if(dropboxApi == null || mPrefs.getBoolean("diaro.dropbox_connected", false) == false)
		{
			Intent intent = new Intent(context, ActivityDropbox.class);
			((Activity)context).startActivityForResult(intent, Static.INTENT_DROPBOX_CONNECT);
		}
	}

	public static void logoutFromDropbox(Context context)
	{
		// The flag is cleared first, so the next getDropboxApi call prompts again.
		mPrefs.edit().putBoolean("diaro.dropbox_connected", false).commit();
		
		if(dropboxApi!=null)
		{
			dropboxApi.getSession().unlink();
			dropboxApi	= null;
		}
		
		ActivityDropbox.clearKeys(context);
	}
//	*	END DROPBOX
//	********************************************************************************

	/**
	 * The payment check goes through the server that the setting "diaro.check_server" names
	 * (host:port, e.g. a check server on this machine); without it, straight to its URL.
	 */
	public static void routePaymentCheck(Context context, DefaultHttpClient client)
	{
		String checkServer = context.getSharedPreferences("diaro", Context.MODE_PRIVATE).getString("diaro.check_server", null);
		if (checkServer != null)
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, HttpHost.create(checkServer));
	}

	public static void showToast(Context mContext, String msg, int duration)
	{
		try
		{
			// Cancelling the previous toast keeps messages from queueing. On the first call there
			// is none, and the exception is ignored.
			myToast.cancel();
		}
		catch(Exception e)
		{}
		
		myToast		= new Toast(mContext);
		myToast		= Toast.makeText(mContext, msg, duration);
		myToast.show();
	}

	/**
	 * Orders numeric strings in descending order, e.g. "12" before "3". A non-numeric string
	 * throws.
	 */
	public static class monthYearUpdateComparator implements Comparator<String>
	{
		public int compare(String obj1, String obj2)
		{
			int ret	= -1;

			if(Integer.parseInt(obj1)>Integer.parseInt(obj2))
			{
				ret	= -1;
			}
			else if(Integer.parseInt(obj1)==Integer.parseInt(obj2))
			{
				ret	= 0;
			}
			else
			{
				ret	= 1;
			}

			return ret;
		}
	}
	
//	Sorts entries by time, newest first
	public static class IStatusUpdateComparator implements Comparator<Object>
	{
		public int compare(Object obj1, Object obj2)
		{
			int ret						= -1;
			EntryInfo update1	= (EntryInfo)obj1;
			EntryInfo update2	= (EntryInfo)obj2;
	
			// Newest first. Equal timestamps put the higher entryID first.
			if(update1.timeStamp>update2.timeStamp)
			{
				ret	= -1;
			}
			else if(update1.timeStamp==update2.timeStamp)
			{
				if(update1.entryID>update2.entryID)
				{
					ret	= -1;
				}
				else
				{
					ret	= 1;
				}
			}
			else
			{
				ret	= 1;
			}
			
			return ret;
		}
	}
	
	public static class CategoryParents
	{
		public long parentID	= -1;
		public String parentUID;
		
		/**
		 * parentID stays -1 when pID is null or not a number.
		 */
		public CategoryParents(String pID, String pUID)
		{
			try
			{
				parentID	= Long.parseLong(pID);
			}
			catch(Exception e)
			{}
			
			parentUID		= pUID;
		}
	}
	
	public static void logError(String msg)
	{
		Log.e(TAG, msg);
	}
}
