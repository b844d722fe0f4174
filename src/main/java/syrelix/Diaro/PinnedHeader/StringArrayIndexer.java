/*
 * Maps month sections to list positions and back for a fast-scroll section index over diary
 * entries. Section indices follow the order of the month list, and positions come from a binary
 * search that compares months as parsed integers.
 */
package syrelix.Diaro.PinnedHeader;

import android.widget.SectionIndexer;

import syrelix.Diaro.EntryInfo;

import java.util.ArrayList;

public class StringArrayIndexer implements SectionIndexer
{
	/**
	 * Entries searched by position; the search relies on their month values never rising from one
	 * index to the next.
	 */
	protected ArrayList<EntryInfo>	mArray;
	protected ArrayList<String>	mMonthYearArrayList;
	private int mMonthYearArrayListSize;
	
	public StringArrayIndexer(ArrayList<EntryInfo> items, ArrayList<String> monthYearArrayList)
	{
		mArray = items;
		mMonthYearArrayList = monthYearArrayList;
	}
	
	public Object[] getSections()
	{
		return mMonthYearArrayList.toArray();		
	}
	
	public int getPositionForSection(int section)
	{
		int	position = 0; 
		ArrayList<EntryInfo> array = mArray;
		mMonthYearArrayListSize = mMonthYearArrayList.size();
		
		// A section of 0 or below, or a null entry list, yields position 0, and a section past the
		// end is clamped to the last one.
		if (array != null && mMonthYearArrayList != null && section > 0)
		{
			if (section >= mMonthYearArrayListSize)
			{
				section=mMonthYearArrayListSize-1;
			}
			
			int	count = array.size();
			int	beginIndex = 0;
			int	endIndex = count;
			String months = mMonthYearArrayList.get(section);
			position = (int) Math.floor((endIndex + beginIndex) / 2);
			// Binary search over the entries, which are ordered by descending month
			for ( ;position < endIndex;)
			{
				String curName = array.get(position).dateYM;
				// A null month label makes the loop step position down to 0, so the result is 0.
				if (months == null)
				{
					if (position != 0)
					{
						position--;
						continue;
					}
					else
					{
						break;
					}
				}
				else
				{
					// Compare the selected section month to the current entry month
					int monthsInt = Integer.parseInt(months);
					int name = Integer.parseInt(curName);
					// j is -1 when the entry's month is later than the section's, so the search
					// moves right, and 1 when it is earlier, so it moves left.
					int j = ((monthsInt < name) ? -1 : ((monthsInt == name) ? 0 : 1));
					if (j != 0)
					{
						if (j < 0)
						{
							beginIndex = position + 1;
							if (beginIndex >= count)
							{
								// Every entry is later than the section month, so the index just
								// past the last entry is returned.
								position = count;
								break;
							}
						}
						else
						{
							endIndex = position;
						}	
					}
					else
					{
						// Match found; keep searching to the left for the first entry of the month
						if (beginIndex == position)
							return position;
						// Example with months 5,5,4,3 and section 4: position 2 matches, so end
						// becomes 2; position 1 holds 5, so begin becomes 2 and the loop ends,
						// returning 2.
						endIndex = position;
					}
				}
				position = (beginIndex + endIndex) / 2;
			}
		}
		
		return position;
	}
	
	public int getSectionForPosition(int position)
	{
		String curName = mArray.get(position).dateYM;
		// Returns -1 when the entry's month has no label; an out-of-range position throws.
		int section = mMonthYearArrayList.indexOf(curName);
		
		return section;
	}
	
	
}
