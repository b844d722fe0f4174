package syrelix.Diaro.Other;

import syrelix.Diaro.DiaroMain.CategoryInfo;
import syrelix.Diaro.EntryInfo;

import java.util.ArrayList;

/**
 * Linear searches that return the first match. Any exception, such as a null list, is swallowed,
 * so null means either no match or no search.
 */
public class Find
{
	public static EntryInfo findEntryByID(long _id, ArrayList<EntryInfo> entriesArrayList)
	{
		EntryInfo retEntryInfo	= null;
		try
		{
			int numRows	= entriesArrayList.size();
			EntryInfo item;

			for(int i=0; i<numRows; i++)
			{
				item	= entriesArrayList.get(i);
				// Only the first entry with this ID is returned, and later duplicates are ignored.
				if(item.entryID==_id)
				{
					retEntryInfo	= item;
					break;
				}
			}
		}
		catch(Exception e)
		{
			
		}
		return retEntryInfo;
	}
	
	public static EntryInfo findEntryByUID(String uid, ArrayList<EntryInfo> entriesArrayList)
	{
		EntryInfo retEntryInfo	= null;
		try
		{
			int numRows	= entriesArrayList.size();
			EntryInfo item;

			for(int i=0; i<numRows; i++)
			{
				item	= entriesArrayList.get(i);
				// A null uid matches nothing, since equals(null) is false.
				if(item.entryUID.equals(uid))
				{
					retEntryInfo	= item;
					break;
				}
			}
		}
		catch(Exception e)
		{
			
		}
		return retEntryInfo;
	}
	
	public static CategoryInfo findCategoryItemByID(long _id, ArrayList<CategoryInfo> categoriesArrayList)
	{
		CategoryInfo retCategoryInfo	= null;
		try
		{
			int numRows				= categoriesArrayList.size();
			CategoryInfo item; 
					
			for(int i=0; i<numRows; i++)
			{
				item	= categoriesArrayList.get(i);
				if(item.categoryID==_id)
				{
					retCategoryInfo	= item;
					break;
				}
			}
		}
		catch(Exception e)
		{
			
		}
		return retCategoryInfo;
	}
	
	public static CategoryInfo findCategoryItemByUID(String UID, ArrayList<CategoryInfo> categoriesArrayList)
	{
		CategoryInfo retCategoryInfo	= null;
		try
		{
			int numRows				= categoriesArrayList.size();
			CategoryInfo item; 
					
			for(int i=0; i<numRows; i++)
			{
				item	= categoriesArrayList.get(i);
				if(item.categoryUID.equals(UID))
				{
					retCategoryInfo	= item;
					break;
				}
			}
		}
		catch(Exception e)
		{
			
		}
		return retCategoryInfo;
	}
}
