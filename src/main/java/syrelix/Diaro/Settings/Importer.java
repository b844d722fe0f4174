/*
 * Reads an XML backup in Export's format and inserts its rows into the database, all inside the
 * constructor. It prefers the backup-folder file and falls back to a root-level path when that is
 * absent. For each table element named diaro_entries, diaro_tags or diaro_categories, every row's
 * col elements pass through formatSQL into the shared stateValues. executeSQL then hands those
 * values to the matching DBAdapter insert. DiaroMain.stateImport is set and longStatus reset only
 * when the file holds at least one table element.
 */
package syrelix.Diaro.Settings;

import android.content.ContentValues;
import android.content.Context;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.DiaroMain;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class Importer {

	private DocumentBuilderFactory _dbf;
	private DocumentBuilder _xmlParser;
	public static final String IMPORT_FILE_NAME = "/sdcard/Diaro/backup/DiaroExport.xml";
	public static final String IMPORT_FILE_NAME2 = "/sdcard/DiaroExport.xml";
	private Document doc = null;
	private ContentValues stateValues;

	public Importer(Context context) throws Exception {
		
		File file;
		if (new File(IMPORT_FILE_NAME).exists()) {
			 file = new File(IMPORT_FILE_NAME);
		} else {
			 file = new File(IMPORT_FILE_NAME2);
		}
		_dbf = DocumentBuilderFactory.newInstance();
		// The backup lives on shared storage, so document type declarations and entities are not trusted
		try {
			// A parser that does not know this feature throws; that is swallowed, and parsing goes
			// on with only the entity setting below.
			_dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ex) { @SuppressWarnings("unused") String excText = ex.getMessage(); }
		_dbf.setExpandEntityReferences(false);
		_xmlParser = _dbf.newDocumentBuilder();
		// A missing or malformed file makes parse throw, and the exception leaves the constructor
		// before anything is inserted.
		doc = _xmlParser.parse(file);
		
		NodeList nodeLst = doc.getElementsByTagName("table");

		if (nodeLst != null && nodeLst.getLength() > 0) {
			for (int i = 0; i < nodeLst.getLength(); i++) {
				Element el = (Element) nodeLst.item(i);
				// This match ignores case, while formatSQL and executeSQL compare exactly, so only
				// the lower-case names reach an insert.
				if(el.getAttribute("name").toString().equalsIgnoreCase("diaro_entries") || el.getAttribute("name").toString().equalsIgnoreCase("diaro_tags") || el.getAttribute("name").toString().equalsIgnoreCase("diaro_categories")) {
					
						NodeList nodeLstSub = el.getElementsByTagName("row");

						for (int j = 0; j < nodeLstSub.getLength(); j++) {
							// A fresh ContentValues for each row keeps one row's columns from
							// carrying into the next.
							stateValues = new ContentValues();
							NodeList nodeLstSubSub = ((Element) nodeLstSub.item(j)).getElementsByTagName("col");
							for (int z = 0; z < nodeLstSubSub.getLength(); z++) {
								Element elCol = (Element) nodeLstSubSub.item(z);
								Node elNode = nodeLstSubSub.item(z);
								try { 
									// An empty col element has no first child, so this throws; the
									// exception is caught and that column is left out of the row.
									// For CDATA content, the first child is the CDATA section,
									// whose value is the raw text.
									formatSQL(el.getAttribute("name").toString(),elCol.getAttribute("name").toString() , elNode.getFirstChild().getNodeValue().toString());
								} catch(Exception ex) { @SuppressWarnings("unused") String excText = ex.getMessage(); }
							}
							// If the row has no text column, get returns null and the row is still
							// inserted, as for tags and categories; only an empty text value skips
							// it.
							if( !"".equals(stateValues.get("text")) ) { executeSQL(el.getAttribute("name").toString()); }
						}
				}
			}
			DiaroMain.stateImport = true;
			DiaroMain.longStatus = 0;	
		} 
	}

	/** Formats the SQL values.
	 */
	private void formatSQL(String table, String colName, String val) {
		if(table.toString().equals("diaro_entries")) {
			// These map the exported word "null" back to defaults, e.g. a null parent becomes "0"
			// and a null via becomes "Diaro". Columns not listed keep "null" as text.
			if(colName.toString().equals("via") && val.toString().equals("null")) { val = "Diaro"; }
			if(colName.toString().equals("parent")  && val.toString().equals("null")) { val = "0"; }
			if(colName.toString().equals("countTwitter")  && val.toString().equals("null")) { val = "0"; }
			if(colName.toString().equals("countFacebook")  && val.toString().equals("null")) { val = "0"; }
			if(colName.toString().equals("gps_coord")  && val.toString().equals("null")) { val = ""; }
			if(colName.toString().equals("gps_location")  && val.toString().equals("null")) { val = ""; }
			if(colName.toString().equals("tags")  && val.toString().equals("null")) { val = ""; }
			if(colName.toString().equals("tagsCount")  && val.toString().equals("null")) { val = "0"; }
			if(colName.toString().equals("photoCount")  && val.toString().equals("null")) { val = "0"; }
			if(colName.toString().equals("audioCount")  && val.toString().equals("null")) { val = "0"; }
		}
		// A repeated column name overwrites the earlier value, so the last one wins.
		stateValues.put(colName,val);
	}
	
	/** Inserts the values into SQL for specified tables.
	 */
	public void executeSQL(String table) {
    	// When the database is closed, the row is dropped without notice.
    	if(DBAdapter.mydb.isOpen()) {
			if(table.toString().equals("diaro_entries")) {
				try {
					// Insert failures are swallowed so one bad row does not stop the rest of the
					// import.
					DBAdapter.insertEntry(stateValues);
		    		
				} catch(Exception ex) { @SuppressWarnings("unused") String excText = ex.getMessage(); }
			} else 
			if(table.toString().equals("diaro_tags")) {
				try {
					DBAdapter.insertTag(stateValues);
		    		 
				} catch(Exception ex) { @SuppressWarnings("unused") String excText = ex.getMessage(); }
			} else 
			if(table.toString().equals("diaro_categories")) {
				try {
					DBAdapter.insertCategory(stateValues);
		    		 	    		
				} catch(Exception ex) { @SuppressWarnings("unused") String excText = ex.getMessage(); } 
			}
    	}
	}				
}
