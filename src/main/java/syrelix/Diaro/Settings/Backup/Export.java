/*
 * Writes selected tables of the app's SQLite database to an XML file. The constructor opens the
 * file and hands a buffered stream to an Exporter, then walks sqlite_master and calls exportTable
 * for diaro_categories, diaro_entries and diaro_tags, plus diaro_deleted when exportDeleted is
 * true. exportTable emits one table element with an r element per row and a c element per column,
 * leaving out _id. Exporter only writes fixed tag strings, so its calls must nest in order:
 * startDbExport; then startTable, startRow, addColumn, endRow and endTable; then endDbExport and
 * close.
 */
package syrelix.Diaro.Settings.Backup;

import android.content.Context;
import android.database.Cursor;

import syrelix.Diaro.Database.DBAdapter;
import syrelix.Diaro.Other.Static;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Export {

	/**
	 * Static and shared by every Export instance; the constructor assigns it before exportTable
	 * uses it.
	 */
	static private Exporter _exporter;

	// ----------------------------------------------
	// ---------- Export
	// ----------------------------------------------
	public Export (Context context, String xmlFilePath, boolean exportDeleted) throws Exception {
		Static.logError("--- Export() ---");
		try {
			File myXmlFile = new File(xmlFilePath);
			// If the file already exists, this returns false without error, and the
			// FileOutputStream below truncates it.
			myXmlFile.createNewFile();

			// Create XML file
			FileOutputStream FOS = new FileOutputStream(myXmlFile);
			BufferedOutputStream BOS = new BufferedOutputStream(FOS);
			_exporter = new Exporter(context, BOS);

			// Write the database start tag
			_exporter.startDbExport(DBAdapter.mydb.getPath());

			// Get the all the table names in the database
			Cursor cur = DBAdapter.mydb.rawQuery("SELECT * FROM sqlite_master", new String[0]);

			// Export the diary tables
			String tableName;
			// moveToNext past the last row leaves the position equal to the count, which ends the
			// loop.
			for (cur.moveToFirst();cur.getPosition() < cur.getCount(); cur.moveToNext()) {
				tableName = cur.getString(cur.getColumnIndex("name"));
				// Indexes and every other table listed in sqlite_master are skipped.
				if (tableName.equals("diaro_categories") || tableName.equals("diaro_entries") || tableName.equals("diaro_tags")
					|| (exportDeleted == true && tableName.equals("diaro_deleted"))) {
					exportTable(tableName);
				}
			}

			// End the export
			_exporter.endDbExport();
			// Closing flushes the buffered bytes to the file; without this call, the tail of the
			// XML could be missing.
			_exporter.close();
			cur.close();
		}
		catch (Exception e) {
			Static.logError("Export e: " + e);
			// Rethrown after logging, so the caller still sees the failure.
			throw e;
		}
	}

	// ----------------------------------------------
	// ---------- exportTable
	// ----------------------------------------------
	private void exportTable(String fullTableName) throws IOException {
		// Open the table
		_exporter.startTable(fullTableName);

		// Select all from the table
		String sql = "select * from " + fullTableName;
		// The table name is concatenated into the SQL; the only callers pass the fixed names
		// chosen above.
		Cursor dbCursor = DBAdapter.mydb.rawQuery(sql, new String[0]);
		int numcols = dbCursor.getColumnCount();

		// Move to the first row
		dbCursor.moveToFirst();

		// Loop through the returned table...
		String name;
		String val;
		int numRows = dbCursor.getCount();
		for (int i = 0; i < numRows; ++i) {
			// Open the table row
			_exporter.startRow();

			// Loop through the entry...
			for (int idx = 0; idx < numcols; ++idx) {
				// Get the name and value
				name = dbCursor.getColumnName(idx);
				// A SQL NULL comes back as null and becomes the text "null" through the string
				// concatenation in addColumn.
				val = dbCursor.getString(idx);
				// Row ids are not exported; every other column is written in cursor order.
				if (!name.equals("_id")) {
					_exporter.addColumn(name, val);
				}
			}
			// Close the table row
			_exporter.endRow();
			// Advances once per row; an empty table produces only the table start and end tags.
			dbCursor.moveToNext();
		}
		// Close the cursor and the table
		dbCursor.close();
		_exporter.endTable();
	}

	// ----------------------------------------------
	// ---------- CLASS - Exporter
	// ----------------------------------------------
	static class Exporter {
		/**
		 * A text column holding hi is written as a newline, three spaces, then <c
		 * n='text'><![CDATA[hi]]></c>.
		 */
		private static final String START_COL = "\n   <c n='";
		private static final String CLOSING_WITH_TICK = "'>";
		private static final String END_COL = "</c>";
		private static final String START_DB = "<database name='";
		private static final String START_TABLE = "\n<table name='";
		private static final String END_TABLE = "\n</table>";
		private static final String START_ROW = "\n<r>";
		private static final String END_ROW = "\n</r>";
		private static final String END_DB = "\n</database>";
		/**
		 * Static, so the no-argument constructor can read the context stored by an earlier
		 * two-argument construction.
		 */
		private static Context _context;
		private BufferedOutputStream _bos;

		public Exporter(Context context, BufferedOutputStream bos) {
			// Store the context and the output stream
			_context = context;
			_bos = bos;
		}

		public Exporter() throws FileNotFoundException {
			// Opens the file through openFileOutput with an 8-byte buffer, using the context saved
			// by a previous two-argument constructor.
			this (_context, new BufferedOutputStream(_context.openFileOutput(Static.TEMP_BACKUP_PATH + "/" + Static.BACKUP_XML_FILENAME, Context.MODE_WORLD_READABLE), 8));
		}

		// ----------------------------------
		// ---------- close()
		public void close() throws IOException{
			if (_bos != null) {
				_bos.close();
			}
		}

		// ----------------------------------
		// ---------- startDbExport()
		public void startDbExport(String dbName) throws IOException {
			// For a dbName of diary.db, this writes <database name='diary.db'>.
			String stg = START_DB + dbName + CLOSING_WITH_TICK;

			// String.getBytes uses the platform default charset, which is UTF-8 on Android.
			_bos.write(stg.getBytes());
		}

		// ----------------------------------
		// ---------- endDbExport()
		public void endDbExport() throws IOException {
			_bos.write(END_DB.getBytes());
		}

		// ----------------------------------
		// ---------- startTable()
		public void startTable(String tableName) throws IOException {
			String stg = START_TABLE + tableName + CLOSING_WITH_TICK;

			_bos.write(stg.getBytes());
		}

		// ----------------------------------
		// ---------- endTable()
		public void endTable() throws IOException {
			// Each closing tag starts on a new line to match the opening tags.
			_bos.write(END_TABLE.getBytes());
		}

		// ----------------------------------
		// ---------- startRow()
		public void startRow() throws IOException {
			_bos.write(START_ROW.getBytes());
		}

		// ----------------------------------
		// ---------- endRow()
		public void endRow() throws IOException {
			_bos.write(END_ROW.getBytes());
		}

		// ----------------------------------
		// ---------- addColumn()
		public void addColumn(String name, String val) throws IOException {
			// Free-text columns are wrapped in CDATA
			if (name.equals("entry_name") || name.equals("text") || name.equals("tags") || name.equals("gps_location") || name.equals("category_name") || name.equals("tag_name")) {
				// Free-text values are wrapped so that markup characters in them stay literal; all
				// other columns are written as-is.
				val = "<![CDATA[" + val + "]]>";
			}

			String stg = START_COL + name + CLOSING_WITH_TICK + val + END_COL;

			// Each column is written in a single write call on the buffered stream.
			_bos.write(stg.getBytes());
		}
	}
}
