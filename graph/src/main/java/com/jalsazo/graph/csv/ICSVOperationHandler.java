package com.jalsazo.graph.csv;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Diese Schnittstelle dient der Bedienung der Im- und Export Schnittstelle fuer CSV Files
 */
public interface ICSVOperationHandler {

	/**
	 * Dient dem Export der Aktuellen Messwerte in die gewaehlte CSV Datei
	 * 
	 * @param fileString 	Absoluter Pfad zur Datei
	 * @param monitor		Monitor welcher den Fortschritt des Export anzeigt
	 * @throws IOException
	 */
	public void performExportCSV(String fileString,IProgressMonitor monitor)throws IOException;
	/**
	 * Dient dem Ladevorgang der Messwerte aus der CSV Datei (Wertepaare: X,Y)
	 * 
	 * @param fileString 	Absoluter Pfad zur Datei
	 * @param monitor		Monitor welcher den Fortschritt des Ladens anzeigt
	 * @throws IOException
	 * 
	 * @return True wenn das Laden der Datei erfolgreich war
	 */
	public boolean performImportCSV( String fileString,IProgressMonitor monitor)throws IOException;
	
	/**
	 * Liest die Eintraege der Messwertseiten aus der CSV Datei.
	 * 
	 * @param fileString 	Absoluter Pfad zur Datei
	 * @param monitor		Monitor welcher den Fortschritt des Ladens anzeigt
	 * @throws IOException
	 * @return Liste mit Eintraegen
	 */
	public List<CSVInfoBean> getInfobeanListFromCSV(String fileString,IProgressMonitor monitor)throws IOException;
}
