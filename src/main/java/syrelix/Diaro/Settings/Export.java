/*
 * Dumps the database as XML-like text to a fixed path on external storage; the constructor runs
 * the export at once. exportData lists sqlite_master and passes each ordinary table to
 * exportTable, skipping indexes, triggers and the internal metadata and sequence tables.
 * exportTable streams every row through the nested Exporter, which writes tags straight to a
 * buffered stream. Calls must nest: startDbExport, then per table startTable and rows of startRow,
 * addColumn and endRow, then endTable, and finally endDbExport and close. The static _exporter is
 * shared by exportData and exportTable.
 */
package syrelix.Diaro.Settings;

import android.content.Context;
import android.database.Cursor;

import syrelix.Diaro.Database.DBAdapter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Export { 
	   public static final String EXPORT_FILE_NAME = "/sdcard/Diaro/backup/DiaroExport.xml";

	   private static Exporter _exporter;
   
	   public Export(Context context) throws IOException {
		   exportData();
	   }

	   /**
	    * Exports all user tables of the database to the XML backup file.
	    */   
	   public void exportData() throws IOException {
		   try {
      			Context context = null;
   			File myFile = new File(EXPORT_FILE_NAME);       
   			// createNewFile returns false if the file exists; the FileOutputStream then truncates
   			// it, so an earlier export is overwritten. A missing parent directory makes this throw
   			// IOException.
   			myFile.createNewFile();       
   			FileOutputStream fOut = new FileOutputStream(myFile);       
   			BufferedOutputStream bos = new BufferedOutputStream(fOut);    
   			
			String sql = "";

			_exporter = new Exporter(context, bos);
			// The database file path becomes the name attribute of the root element.
			_exporter.startDbExport(DBAdapter.mydb.getPath());

			// get the tables
			sql = "SELECT * FROM sqlite_master";
			Cursor cur = DBAdapter.mydb.rawQuery(sql, new String[0]);
			cur.moveToFirst();
			String tableName;
			// On an empty result moveToFirst leaves the position equal to the count, so the loop
			// body never runs.
			while (cur.getPosition() < cur.getCount()) {
				tableName = cur.getString(cur.getColumnIndex("name"));
				// don't process indexes or triggers, nor these tables since they are internal
				// tables that can't be created
				if (cur.getString(cur.getColumnIndex("type")).equals("table") && !(tableName.equals("android_metadata") || tableName.equals("diaro_metadata") || tableName.equals("sqlite_sequence"))) { 
					exportTable(tableName);
				}
				cur.moveToNext();
			}

			_exporter.endDbExport();
			_exporter.close();
			cur.close();
		} catch (java.io.IOException ie) {
			ie.printStackTrace();
			// The stack trace is printed and the same exception is rethrown to the caller.
			throw ie;
		}
	   } 
         
	   private void exportTable(String tableName) throws IOException {
		_exporter.startTable(tableName);
		String sql = "select * from " + tableName;
		Cursor cur = DBAdapter.mydb.rawQuery(sql, new String[0]);
		int numcols = cur.getColumnCount();
		cur.moveToFirst();
 
		while (cur.getPosition() < cur.getCount()) {
			_exporter.startRow();
			String name;
			String val;
			for (int idx = 0; idx < numcols; idx++) {
				name = cur.getColumnName(idx);
				// A SQL NULL comes back as null here, and addColumn's string concatenation writes
				// it as the word "null", which the importer maps back to defaults.
				val = cur.getString(idx);
				_exporter.addColumn(name, val);
        		}
        
			_exporter.endRow();
			cur.moveToNext();
		}
		cur.close();
		_exporter.endTable();
	   }
 
	   static class Exporter {
	   		/**
	   		 * Closes the quoted name attribute and the start tag, e.g. START_TABLE + "diaro_tags"
	   		 * + this gives "<table name='diaro_tags'>".
	   		 */
	   		private static final String CLOSING_WITH_TICK = "'>";
	   		private static final String START_DB  = "<database name='";
	   		private static final String END_DB    = "</database>";
	   		private static final String START_TABLE   = "<table name='";
			private static final String END_TABLE = "</table>\n";
	   		private static final String START_ROW = "   \n<row>\n";
			private static final String END_ROW   = "</row>\n";
	   		private static final String START_COL = "      <col name='";
			private static final String END_COL   = "</col>\n";
			/**
			 * Static, so one context is shared by all instances; the no-argument constructor reads
			 * whatever context was last stored here.
			 */
			private static Context _context;

			private BufferedOutputStream _bos;

			public Exporter(Context context, BufferedOutputStream bos)
		       {
			       _context = context;
			       _bos = bos;
		       }
	   
		       public Exporter() throws FileNotFoundException {
			       this(_context,
			       new BufferedOutputStream(_context.openFileOutput(EXPORT_FILE_NAME, Context.MODE_WORLD_READABLE),
			       8));
		       }

		       /**
		        * Closing flushes the buffer; without it the tail of the file may never reach disk.
		        */
		       public void close() throws IOException {
			       if (_bos != null) {
				       _bos.close();
			       }
		       }

		       public void startDbExport(String dbName) throws IOException {
			       String stg = START_DB + dbName + CLOSING_WITH_TICK;
			       _bos.write(stg.getBytes());
		       }

		       public void endDbExport() throws IOException {
			       _bos.write(END_DB.getBytes());
		       }

		       public void startTable(String tableName) throws IOException {
			       String stg = START_TABLE + tableName + CLOSING_WITH_TICK;
			       _bos.write(stg.getBytes());
		       }
	   
		       public void endTable() throws IOException {
			       _bos.write(END_TABLE.getBytes());
		       }

		       public void startRow() throws IOException {
			       _bos.write(START_ROW.getBytes());
		       }	    

		       public void endRow() throws IOException {
			       _bos.write(END_ROW.getBytes());
		       }
	    
		       public void addColumn(String name, String val) throws IOException {
			       String stg = START_COL + name + CLOSING_WITH_TICK ;
			       // Free-text columns are wrapped in CDATA so their markup characters pass
			       // through unchanged; a null value there becomes "<![CDATA[null]]>".
			       if(name.equals("text") || name.equals("tag_name") || name.equals("tags") || name.equals("category_name") || name.equals("gps_location")) { 
					val = "<![CDATA[" + val + "]]>";
			       } else if (val != null) {
					// "&" is replaced first so the "&" inside the added "&lt;" is not doubled,
					// e.g. "a<b&c" becomes "a&lt;b&amp;c".
					val = val.replace("&", "&amp;").replace("<", "&lt;");
			       }
			       stg +=  val + END_COL;
			       _bos.write(stg.getBytes());
		       }
	   	}
	}
