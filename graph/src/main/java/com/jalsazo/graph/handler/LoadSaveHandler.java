/*
 * Saves and restores the look of the graph's data lines as XML through JAXB, using GraphSetup as
 * the document model. save walks the graph's data line list and writes one Trace entry per line:
 * its trace name as id, plus color, point style, line type and width. load reads such a document
 * back and applies each entry to the line whose trace name matches its id, then asks the graph to
 * update that line. The file methods open a stream, hand it to the stream methods and close it
 * afterward; every public method reports success as a boolean and logs failures instead of
 * throwing.
 */
package com.jalsazo.graph.handler;

import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.extn.TraceExtn;
import com.jalsazo.graph.graphDataLine.IDataLine;
import com.jalsazo.graph.model.GraphSetup;
import com.jalsazo.graph.model.GraphSetupObjectFactory;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;

import org.csstudio.swt.xygraph.figures.Trace;
import org.csstudio.swt.xygraph.util.XYGraphMediaFactory;
import org.eclipse.swt.graphics.Color;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadSaveHandler {
	
	private static final Logger logger = LoggerFactory.getLogger(LoadSaveHandler.class);
	
	/**
	 * Graph whose data lines are read on save and changed on load; set once in the constructor.
	 */
	private XYGraphExt xyGraphExt = null;
	
	public LoadSaveHandler(XYGraphExt xyGraphExt) {
		this.xyGraphExt = xyGraphExt;
	}
	
	public boolean loadFile(String filePath) {
		FileInputStream fileInputStream = null;
		
		try {
			// If the file cannot be opened the error is logged and the stream stays null, so load
			// still runs and returns false with the invalid path message.
			fileInputStream = new FileInputStream(new File(filePath));
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage(), e);
		}
		try {
			return load(fileInputStream);
		} finally {
			// Runs whether load returns or throws; closeQuietly skips a null stream.
			closeQuietly(fileInputStream);
		}
	}
	
	/**
	 * Returns true once a GraphSetup document has been applied, even if no entry matched a line;
	 * returns false for a null stream, a root object that is not a GraphSetup, or any exception
	 * while parsing or applying.
	 */
	public boolean load(InputStream inputStream) {
		
		try {
			if (inputStream != null) {
				JAXBContext jaxbContext = JAXBContext.newInstance(GraphSetup.class);
				Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
				// parse without DTDs or external entities
				XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
				xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
				xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
				Object object = unmarshaller.unmarshal(xmlInputFactory.createXMLStreamReader(inputStream));
				
				if (object instanceof GraphSetup) {
					
					GraphSetup graphSetup = (GraphSetup)object;
					List<GraphSetup.Trace> traces = graphSetup.getTrace();
					
					// Entries are applied in document order, so an exception partway leaves
					// earlier lines already changed while the method returns false.
					for (GraphSetup.Trace pTrace : traces) {
						
						// Entries whose id matches no current trace name are skipped silently.
						IDataLine dataLine = getTrace(pTrace.getId());
						
						if (dataLine != null) {
							// valueOf throws for a name that is not one of the enum constants, and
							// the generic catch below turns that into a false return.
							Trace.PointStyle pointStyle = Trace.PointStyle.valueOf(pTrace.getTracePointStyle());
							if (pointStyle != null) {
								dataLine.setPointStyle(pointStyle);
							}
							TraceExtn.TraceLineType traceType = TraceExtn.TraceLineType.valueOf(pTrace.getTraceType());
							if (traceType != null) {
								dataLine.setTraceLineType(traceType);
							}
							BigInteger traceLineWidth = pTrace.getTraceLineWidth();
							if (traceLineWidth != null) {
								int thickValue = traceLineWidth.intValue();
								// Only widths 1 to 3 are applied; for example a stored 5 or 0
								// leaves the line's current width unchanged.
								if (thickValue <= 3 && thickValue > 0) {
									dataLine.setLineWidth(thickValue);
								}
							}
							GraphSetup.Trace.TraceColor traceColor = pTrace.getTraceColor();
							if (traceColor != null) {
								Color color = XYGraphMediaFactory.getInstance().getColor(traceColor.getRed(), traceColor.getGreen(), traceColor.getBlue());
								if (color != null) {
									dataLine.setTraceColor(color);
								}
							}
							
							// Pushes the line back to the graph once all of its properties from
							// this entry are set.
							xyGraphExt.updateDataLine(dataLine);
						}
					}
					return true;
				}
			}
		} catch (JAXBException e1) {
			logger.error("Inernal Error!!!!", e1);
			return false;
		} catch (Exception e) {
			logger.error("Inernal Error!!!!", e);
			return false;
		}
		// Reached only when the stream is null or the root object is not a GraphSetup.
		logger.error("Invalid File Path!!!!");
		return false;
	}
	
	public boolean saveFile(String filePath) {
		FileOutputStream fileOutputStream = null;
		
		try {
			// As in loadFile, a failed open leaves the stream null and save then returns false.
			fileOutputStream = new FileOutputStream(new File(filePath));
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage(), e);
		}
		
		try {
			return save(fileOutputStream);
		} finally {
			closeQuietly(fileOutputStream);
		}
	}
	
	/**
	 * Returns true after the whole document is written; the stream is left open, so saveFile or
	 * the caller must close it.
	 */
	public boolean save(OutputStream outputStream) {
		try {
			if (outputStream != null) {
				
				GraphSetupObjectFactory objFactory = new GraphSetupObjectFactory();
				GraphSetup graphSetup = objFactory.createGraphSetup();
				
				List<IDataLine> dataLines = xyGraphExt.getDataLineList();
				
				for (IDataLine dataLine : dataLines) {
					GraphSetup.Trace graphSetupTrace = objFactory.createGraphSetupTrace();
					// The trace name becomes the id that load later matches through getTrace.
					graphSetupTrace.setId(dataLine.getTrace().getName());
					GraphSetup.Trace.TraceColor traceColor = new GraphSetup.Trace.TraceColor();
					traceColor.setRed(dataLine.getTraceColor().getRed());
					traceColor.setGreen(dataLine.getTraceColor().getGreen());
					traceColor.setBlue(dataLine.getTraceColor().getBlue());
					graphSetupTrace.setTraceColor(traceColor);
					graphSetupTrace.setTracePointStyle(dataLine.getPointStyle().name());
					graphSetupTrace.setTraceType(dataLine.getTraceLineType().name());
					int lineWidth = dataLine.getLineWidth();
					// Any int width is written here, but load applies only 1 to 3 when reading it
					// back.
					graphSetupTrace.setTraceLineWidth(BigInteger.valueOf(lineWidth));
					graphSetup.getTrace().add(graphSetupTrace);
				}
				
				JAXBContext jaxbContext = JAXBContext.newInstance(GraphSetup.class);
				Marshaller marshaller = jaxbContext.createMarshaller();
				// Indented output keeps the saved file readable by hand.
				marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
				marshaller.marshal(graphSetup, outputStream);
				return true;
			} 
		} catch (JAXBException e1) {
			logger.error("Inernal Error!!!!",e1);
			return false;
		} catch (Exception e) {
			logger.error("Inernal Error!!!!", e);
			return false;
		}
		logger.error("Invalid File Path!!!!");
		return false;
	}
	
	
	/**
	 * Linear search of the graph's current lines; returns the first line whose trace name equals
	 * id, or null when none does.
	 */
	private IDataLine getTrace(String id) {
		List<IDataLine> dataLines = xyGraphExt.getDataLineList();
		Iterator iterator = dataLines.iterator();
		while (iterator.hasNext()) {
			IDataLine dataLine = (IDataLine)iterator.next();
			Trace traceExt = dataLine.getTrace();
			if (traceExt.getName().equals(id)) {
				return dataLine;
			}
		}
		return null;
	}
	
	// closes the stream if it was opened, logging any failure
	private void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}
	
}
