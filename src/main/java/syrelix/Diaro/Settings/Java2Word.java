/*
 * Builds a small fixed document of one heading, one paragraph and one line break with the
 * word.w2004 library. The constructor does all the work, writing the document's content as text to
 * a fixed .doc path on external storage. Any failure is printed to standard error, not thrown.
 */
package syrelix.Diaro.Settings;

import java.io.BufferedWriter;
import java.io.FileWriter;

import word.api.interfaces.IDocument;
import word.w2004.Document2004;
import word.w2004.elements.BreakLine;
import word.w2004.elements.Heading1;
import word.w2004.elements.Paragraph;

public class Java2Word {

	public Java2Word() {
		 IDocument myWord = new Document2004();
	 	 myWord.getBody().addEle(new Heading1("Heading01"));
	 	 myWord.getBody().addEle(new Paragraph("This document is an example of paragraph"));
	 	 myWord.getBody().addEle(new BreakLine());
	 	 
	 	 try {
	 		 FileWriter fstream = new FileWriter("/sdcard/Diaro/backup/DiaroExport.doc");
	 		 BufferedWriter out = new BufferedWriter(fstream);
	 		 out.write(myWord.getContent());
	 		 //Close the output stream
	 		 out.close();
	 	 } catch (Exception e){//Catch exception if any
	 		 System.err.println("Error: " + e.getMessage());
	 	 }

	}

}
