/*
 * Restores a backup by reading an XML export and inserting its categories, tags and entries into
 * the database, all from inside the constructor. The XML's diaro_deleted list is handled first,
 * removing device items it names when they have not been changed locally. Then each table's rows
 * are turned into ContentValues, passed through decideHowToImport (uid and rev rules for new
 * exports, content matching for old uid-less backups) and inserted with a fresh row id. Categories
 * from old backups record their old id so entry parents can be rewritten to uids after every
 * insert. mIsSync switches between restore rules and sync rules throughout.
 */
package syrelix.Diaro.Settings.Backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.Other.GenerationOfUID;
import syrelix.Diaro.Other.Static;
import syrelix.Diaro.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Import {

	/**
	 * Tables to import, in import order; findItemInDatabaseAllTablesByUID also searches them, so
	 * the list must be filled before checkDeletedTableInXML runs.
	 */
	private ArrayList<String> tablesArrayList;
	private Context mContext;
	/**
	 * False for a restore, where items already on the device are kept and uid-less rows are
	 * accepted; true for sync, where the device row's rev decides and deleted uids stay deleted.
	 */
	private final boolean mIsSync;

	public Import(Context context, String importFilePath, boolean isSync) throws Exception {
		Static.logError("--- Import() ---");
		mContext = context;
		mIsSync = isSync;
		// Pairs of old category _id and new uid for old-backup categories, used after all inserts
		// to point entry parents at uids.
		ArrayList<Static.CategoryParents> categoryParentsArrayList = new ArrayList<Static.CategoryParents>();

		tablesArrayList = new ArrayList<String>();
		tablesArrayList.add("diaro_categories");
		tablesArrayList.add("diaro_tags");
		tablesArrayList.add("diaro_entries");

		File file = new File(importFilePath);
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// refuse DOCTYPE declarations where the parser supports it
		try {
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			Static.logError("disallow-doctype-decl not supported: " + e);
		}
		DocumentBuilder xmlParser = dbFactory.newDocumentBuilder();
		Document doc = xmlParser.parse(file);

		// Runs before any inserts, so an unchanged device item named in the deleted list is gone
		// before rows are compared against the database.
		checkDeletedTableInXML(doc);

		for (int t = 0; t < tablesArrayList.size(); t++) {

			String fullTableName = tablesArrayList.get(t);
			NodeList nodeLstSub = getTableRowsFromXML(doc, fullTableName);
			// Null when the XML has no table with this name, in which case the table is skipped.
			if (nodeLstSub != null) {

				for (int j = 0; j < nodeLstSub.getLength(); j++) {

					ContentValues cv = getRowCV(nodeLstSub, j, fullTableName);
					String xmlItemUID = cv.getAsString("uid");
					// May add a generated uid to cv and may delete an existing device row before
					// returning true.
					boolean doInsert = decideHowToImport(fullTableName, cv, xmlItemUID);

					if (doInsert) {
						String oldRowID = null;
						if (fullTableName.equals("diaro_categories")) {
							// getRowCV turns a missing value into the string "null", so that
							// string counts as no uid just like null or empty.
							if (xmlItemUID == null || xmlItemUID.equals("null") || xmlItemUID.equals("")) {
								oldRowID = cv.getAsString("_id");
							}
						}

						// The old _id is dropped so the database assigns a new row id, and rev "0"
						// marks the row as unchanged on this device.
						cv.remove("_id");
						cv.put("rev", "0");

						// Returns -1 when the insert fails, which is logged rather than thrown, so
						// the loop continues.
						long newRowID = executeInsertSQL(cv, fullTableName);

						if (oldRowID != null) {
							// The uid was generated by doImportFromOldBackup and is read back by
							// the new row id.
							String newRowUID = DBAdapter.getRowUIDByID(fullTableName, newRowID);
							Static.CategoryParents categoryParent = new Static.CategoryParents(oldRowID, newRowUID);
							categoryParentsArrayList.add(categoryParent);
						}
					}
				}
			}
		}

		if (categoryParentsArrayList.size() > 0) {
			// Example: an old category with _id "3" gets uid U, so entries whose parent is "3" are
			// switched to U.
			DBAdapter.updateEntriesParentFromCategoryIDtoUID(categoryParentsArrayList);
		}

		Static.renameOldDirectoriesFromIDtoUID();
		Static.renamePhotosCutExtension();

		// The unspecified category is created or updated last, and its name comes from resources.
		String unspecifiedCategoryName = context.getString(R.string.unspecified_category_name);
		DBAdapter.createOrUpdateCategoryOther(unspecifiedCategoryName);
	}

	/**
	 * Returns the rows of the first <table> whose name attribute matches, or null when none does.
	 * Rows may use the long tag "row" or the short tag "r"; "r" is only tried when no "row"
	 * element exists. getElementsByTagName searches all descendants, not just direct children.
	 */
	private NodeList getTableRowsFromXML(Document doc, String fullTableName) {
		NodeList nodeLst = doc.getElementsByTagName("table");
		if (nodeLst != null && nodeLst.getLength() > 0) {
			for (int i = 0; i < nodeLst.getLength(); i++) {
				Element el = (Element) nodeLst.item(i);
				if (fullTableName.equals(el.getAttribute("name"))) {

					Static.logError("--- Importing table: " + fullTableName + " ---");
					NodeList nodeLstSub = el.getElementsByTagName("row");
					if (nodeLstSub.getLength() == 0) { // short tag name
						nodeLstSub = el.getElementsByTagName("r");
					}
					return nodeLstSub;
				}
			}
		}
		return null;
	}

	/**
	 * For each uid in the XML's diaro_deleted table, finds the first of the three tables holding
	 * it on the device. Rev "0" (unchanged locally) deletes the row, plus the photo folder for
	 * entries; rev "1" keeps it. Rows without a usable uid are ignored.
	 */
	private void checkDeletedTableInXML(Document doc) {
		Static.logError("checkDeletedTableInXML()");
		String fullDeletedTableName = "diaro_deleted";
		NodeList nodeLstSub = getTableRowsFromXML(doc, fullDeletedTableName);

		if (nodeLstSub != null) {
			for (int j = 0; j < nodeLstSub.getLength(); j++) {

				ContentValues cv = getRowCV(nodeLstSub, j, fullDeletedTableName);
				String xmlItemUID = cv.getAsString("uid");
				Static.logError("* xmlItemUID: " + xmlItemUID);
				if (xmlItemUID != null && !xmlItemUID.equals("null") && !xmlItemUID.equals("")) {

					String tableWhereItemFound = findItemInDatabaseAllTablesByUID(xmlItemUID);
					if (tableWhereItemFound != null) {
						Static.logError("*********** Found item with the deleted uid in XML in database table: " + tableWhereItemFound);

						String rev = DBAdapter.getRowValueByUID(tableWhereItemFound, xmlItemUID, "rev");
						if (rev.equals("0")) {
							Static.logError("Delete from database and skip from XML");
							deleteItemFromDB(tableWhereItemFound, xmlItemUID);
						} else if (rev.equals("1")) {
							Static.logError("Leave from device, skip item from XML");
						}
					}
				}
			}
		}
	}

	/**
	 * Builds one row's column map from its "col" or short "c" children, reading the column name
	 * from "name" or the short attribute "n". Columns with neither name are dropped. A column
	 * whose formatting throws is logged and left out, and the rest of the row is kept.
	 */
	private ContentValues getRowCV(NodeList nodeLstSub, int j, String fullTableName) {
		ContentValues cv = new ContentValues();
		Element elRow = (Element) nodeLstSub.item(j);
		NodeList nodeLstSubSub = elRow.getElementsByTagName("col");
		if (nodeLstSubSub.getLength() == 0) { // short tag name
			nodeLstSubSub = elRow.getElementsByTagName("c");
		}

		for (int colIndex = 0; colIndex < nodeLstSubSub.getLength(); colIndex++) {

			Element elCol = (Element) nodeLstSubSub.item(colIndex);
			Node elNode = nodeLstSubSub.item(colIndex);
			String colName = elCol.getAttribute("name");
			if (colName.length() == 0) { // short attribute name
				colName = elCol.getAttribute("n");
			}

			String colValue = null;
			try {
				// An empty element such as <c n="tags"/> has no first child, so this throws and
				// the value becomes "null".
				colValue = elNode.getFirstChild().getNodeValue().toString();
			} catch (Exception e) {
				// column has no text value
			}
			if (colValue == null) {
				colValue = "null";
			}
			if (colName.length() > 0) {
				try {
					formatInsertSQL(cv, fullTableName, colName, colValue);
				} catch (Exception e) {
					Static.logError("formatInsertSQL e: " + e);
				}
			}
		}
		return cv;
	}

	/**
	 * Decides whether the item read from the XML file should be inserted
	 */
	private boolean decideHowToImport(String fullTableName, ContentValues cv, String xmlItemUID) {
		Static.logError("*** decideHowToImport() fullTableName: " + fullTableName + ", xmlItemUID: " + xmlItemUID + " ***");

		// Item with new backup version - has uid
		// Item with old backup version - has no uid

		if (!mIsSync && (xmlItemUID == null || xmlItemUID.equals("null") || xmlItemUID.equals(""))) {
			return doImportFromOldBackup(fullTableName, cv);
		} else {
			return doImportFromNewXML(fullTableName, cv);
		}
	}

	/**
	 * Returns true when the row should be inserted. As side effects it may delete the device copy
	 * and its deleted-table record, or clear the uid from the deleted table.
	 */
	private boolean doImportFromNewXML(String fullTableName, ContentValues cv) {
		boolean shouldInsert = false;

		Static.logError("doImportFromNewXML() fullTableName: " + fullTableName);

		String xmlItemUID = cv.getAsString("uid");

		// category with uid "0" is never imported
		if (fullTableName.equals("diaro_categories") && xmlItemUID.equals("0")) {
			return shouldInsert;
		}

		// check if item with the same uid exists in database
		boolean itemFound = findItemInDatabaseTableByUID(fullTableName, xmlItemUID);

		if (itemFound) {
			// item with the same uid found in database
			// when not syncing, keep the item on device
			// otherwise "rev" decides:
			// "0" - not changed on device - replace it with the value from XML
			// "1" - changed on device - keep value from device

			Static.logError("item with the same uid found in database");
			if (!mIsSync) {
				return shouldInsert;
			}

			// Reads the device row's rev column; only "0" and "1" have their own branches.
			String rev = DBAdapter.getRowValueByUID(fullTableName, xmlItemUID, "rev");

			if (rev.equals("0")) {
				Static.logError("Delete from database and insert from XML");
				// The device row and any deleted-table record for the uid are removed so the XML
				// copy is inserted in its place; for entries this also removes the photo folder.
				deleteItemFromDB(fullTableName, xmlItemUID);
				DBAdapter.deleteFromDeletedTable(xmlItemUID);
			} else if (rev.equals("1")) {
				Static.logError("Leave from device, skip item from XML");
				return shouldInsert;
			}

		} else {
			// no item with the same uid
			// if uid is in deleted table: skip it when syncing,
			// otherwise remove it from deleted table and import it

			boolean isLocalDeleted = DBAdapter.findInDeletedTable(xmlItemUID);

			if (isLocalDeleted) {
				if (mIsSync) {
					return shouldInsert;
				}
				// On restore the uid is cleared from the deleted table before the item is inserted
				// again.
				DBAdapter.deleteFromDeletedTable(xmlItemUID);
			} else {
				if (fullTableName.equals("diaro_tags")) {
					// check if tag with same name exists on device with different uid, skip if found

					String matchedItemUID = compareItemData(fullTableName, cv);
					if (matchedItemUID != null) {
						Static.logError("the same tag found, skip item from XML");
						return shouldInsert;
					}
				}
			}
		}

		shouldInsert = true;
		return shouldInsert;
	}

	/**
	 * Deletes the row by uid. For entries it also removes the photo folder named by that uid, but
	 * only when its canonical path lies inside MEDIA_PHOTO_PATH.
	 */
	private void deleteItemFromDB(String fullTableName, String dbItemUID) {
		DBAdapter.deleteRowByUID(fullTableName, dbItemUID);
		if (fullTableName.equals("diaro_entries")) {
			File entryPhotoFolder = new File(Static.MEDIA_PHOTO_PATH + "/" + dbItemUID);
			if (isInsideFolder(new File(Static.MEDIA_PHOTO_PATH), entryPhotoFolder)) {
				Static.deleteFolder(entryPhotoFolder);
			} else {
				Static.logError("Photo folder outside media photo path, not deleted: " + dbItemUID);
			}
		}
	}

	/**
	 * Compares canonical paths with a trailing separator, so the base folder itself does not count
	 * and a sibling like "photos2" does not match base "photos". Example: uid "../x" resolves
	 * outside the base and returns false. An IOException also gives false.
	 */
	private boolean isInsideFolder(File baseFolder, File folder) {
		try {
			String basePath = baseFolder.getCanonicalPath();
			String folderPath = folder.getCanonicalPath();
			return folderPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			Static.logError("isInsideFolder e: " + e);
			return false;
		}
	}

	private boolean findItemInDatabaseTableByUID(String fullTableName, String xmlItemUID) {
		String dbItemUID = null;
		// A non-null uid read back means a row with this uid exists.
		dbItemUID = DBAdapter.getRowValueByUID(fullTableName, xmlItemUID, "uid");

		return (dbItemUID != null);
	}

	/**
	 * Returns the first table in list order that holds the uid, or null when none does.
	 */
	private String findItemInDatabaseAllTablesByUID(String xmlItemUID) {
		for (int t = 0; t < tablesArrayList.size(); t++) {
			String fullTableName = tablesArrayList.get(t);

			boolean itemFound = findItemInDatabaseTableByUID(fullTableName, xmlItemUID);

			if (itemFound) {
				return fullTableName;
			}
		}

		return null;
	}

	/**
	 * Handles rows from old backups that have no uid. Category _id "0" is skipped, since the
	 * unspecified category is created at the end of the import. A row whose content matches a
	 * device row is skipped. Any other row gets a uid generated from the table name plus the old
	 * id, for example "diaro_tags" + "5", and is inserted.
	 */
	private boolean doImportFromOldBackup(String fullTableName, ContentValues cv) {
		boolean shouldInsert = false;

		Static.logError("doImportFromOldBackup() fullTableName: " + fullTableName);

		String itemID = cv.getAsString("_id");

		if (fullTableName.equals("diaro_categories") && itemID != null && itemID.equals("0")) {
			Static.logError("Skipping category 'Other' from XML");
		} else {
			String matchedItemUID = compareItemData(fullTableName, cv);
			if (matchedItemUID != null) {
				Static.logError("data matches, skip item from XML");
			} else {
				// no matching data - generate uid for it
				GenerationOfUID genObj = new GenerationOfUID(mContext);
				String itemUID = genObj.generateUID(fullTableName + itemID);
				cv.put("uid", itemUID);
				shouldInsert = true;
			}
		}

		return shouldInsert;
	}

	/**
	 * Returns the uid of a device row with the same content, or null when none matches or a query
	 * fails. Entries are matched on text and date, categories on name and color, both through
	 * selection arguments. Tags are matched on tag_name inside a quoted literal.
	 */
	private String compareItemData(String fullTableName, ContentValues cv) {
		Static.logError("compareItemData() fullTableName: " + fullTableName);

		String matchedItemUID = null;
		if (fullTableName.equals("diaro_entries")) {
			String xmlEntryText = cv.getAsString("text");
			String xmlEntryDate = cv.getAsString("date");

			try {
				String where = "WHERE `text`=? AND `date`=?";
				String orderBy = "LIMIT 1";
				String[] selectionArgs = new String[]{xmlEntryText, String.valueOf(xmlEntryDate)};
				Cursor entriesCursor = DBAdapter.getAllEntries(where, orderBy, selectionArgs);
				if (entriesCursor.getCount() > 0) {
					matchedItemUID = entriesCursor.getString(entriesCursor.getColumnIndex("uid"));
					entriesCursor.close();

					if (matchedItemUID != null) {
						return matchedItemUID;
					}
				}
				entriesCursor.close();
			} catch (Exception e) {
				Static.logError("compareItemData() fullTableName: " + fullTableName + ", e: " + e);
			}

		} else if (fullTableName.equals("diaro_categories")) {
			String xmlCategoryName = cv.getAsString("category_name");
			String xmlCategoryColor = cv.getAsString("category_color");
			String[] selectionArgs = new String[]{xmlCategoryName, String.valueOf(xmlCategoryColor)};

			try {
				Cursor categoriesCursor = DBAdapter.getAllCategories("WHERE `category_name`=? AND `category_color`=?", "LIMIT 1", selectionArgs);
				categoriesCursor.moveToFirst();
				if (categoriesCursor.getCount() > 0) {
					matchedItemUID = categoriesCursor.getString(categoriesCursor.getColumnIndex("uid"));
					categoriesCursor.close();

					if (matchedItemUID != null) {
						return matchedItemUID;
					}
				}
				categoriesCursor.close();
			} catch (Exception e) {
				Static.logError("compareItemData() fullTableName: " + fullTableName + ", e: " + e);
			}

		} else if (fullTableName.equals("diaro_tags")) {
			String xmlTagName = cv.getAsString("tag_name");

			try {
				// escape quotes, the tag name is part of the SQL literal
				String escapedTagName = String.valueOf(xmlTagName).replace("'", "''");
				Cursor tagsCursor = DBAdapter.getAllTags("WHERE `tag_name`='" + escapedTagName + "'", "LIMIT 1");
				if (tagsCursor.getCount() > 0) {
					matchedItemUID = tagsCursor.getString(tagsCursor.getColumnIndex("uid"));
					tagsCursor.close();

					if (matchedItemUID != null) {
						return matchedItemUID;
					}
				}
				tagsCursor.close();
			} catch (Exception e) {
				Static.logError("compareItemData() fullTableName: " + fullTableName + ", e: " + e);
			}
		}

		return matchedItemUID;
	}

	/**
	 * For entries, swaps the "null" placeholder from getRowCV for a default: via becomes "Diaro",
	 * text fields become "", and parent and the counters become "0". Example: <c n="photoCount"/>
	 * is stored as "0". Other tables keep the string "null" as the value.
	 */
	private void formatInsertSQL(ContentValues cv, String fullTableName, String name, String value) {
		if (fullTableName.equals("diaro_entries")) {
			if (name.equals("via") && value.equals("null")) {
				value = "Diaro";
			}
			if (name.equals("entry_name") && value.equals("null")) {
				value = "";
			}
			if (name.equals("text") && value.equals("null")) {
				value = "";
			}
			if (name.equals("parent") && value.equals("null")) {
				value = "0";
			}
			if (name.equals("gps_coord") && value.equals("null")) {
				value = "";
			}
			if (name.equals("gps_location") && value.equals("null")) {
				value = "";
			}
			if (name.equals("tags") && value.equals("null")) {
				value = "";
			}
			if (name.equals("tagsCount") && value.equals("null")) {
				value = "0";
			}
			if (name.equals("photoCount") && value.equals("null")) {
				value = "0";
			}
			if (name.equals("audioCount") && value.equals("null")) {
				value = "0";
			}

			if (name.equals("countTwitter") && value.equals("null")) {
				value = "0";
			}
			if (name.equals("countFacebook") && value.equals("null")) {
				value = "0";
			}

		}

		cv.put(name, value);
	}

	/**
	 * Routes the insert by table name. It returns the new row id, or -1 for an unknown table or a
	 * failed insert; exceptions are logged, not rethrown.
	 */
	public long executeInsertSQL(ContentValues cv, String fullTableName) {
		long rowID = -1;

		if (fullTableName.equals("diaro_entries")) {
			try {
				rowID = DBAdapter.insertEntry(cv);
				Static.logError("insertEntry rowID: " + rowID);
			} catch (Exception e) {
				Static.logError("insertEntry e: " + e);
			}
		} else if (fullTableName.equals("diaro_categories")) {
			try {
				rowID = DBAdapter.insertCategory(cv);
				Static.logError("insertCategory rowID: " + rowID);
			} catch (Exception e) {
				Static.logError("insertCategory e: " + e);
			}
		} else if (fullTableName.equals("diaro_tags")) {
			try {
				rowID = DBAdapter.insertTag(cv);
				Static.logError("insertTag rowID: " + rowID);
			} catch (Exception e) {
				Static.logError("insertTag e: " + e);
			}
		}

		return rowID;
	}
}
