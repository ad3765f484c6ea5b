/*
 * JAXB root mapping for an experiment XML document: a timestamp, the instance definition file
 * name, the fitness-evaluation budget, the checkpoint period, one algorithm and an ordered list of
 * traces. The static parse method reads a file, checks it against the /xsd/Experiment.xsd
 * classpath schema while unmarshalling, and returns the object tree. ExperimentValidator calls
 * parse and then reads the getters to run semantic checks that the schema cannot express.
 */
package brabelia.experiments;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * JAXB mapping class 
 * 
 *
 */
@XmlRootElement(
	name="experiment")
public class Experiment  {

	/**
	 * JAXB converts this attribute through its default xs:dateTime mapping for java.util.Date.
	 */
	@XmlAttribute(name = "timestamp", required = true)
    private Date  timestamp;
	
	@XmlAttribute(name = "instanceDefinitionFile", required = true)
    private String  instanceDefinitionFile;

	@XmlAttribute(name = "maxFitnessEvaluations", required = true)
	private int maxFitnessEvaluations;
	
	/**
	 * ExperimentValidator divides maxFitnessEvaluations by this value to get the expected trace
	 * count, and expects every trace but the last to sit on a multiple of it.
	 */
	@XmlAttribute(name = "checkpointPeriod", required = true)
    private int  checkpointPeriod;
	
	@XmlElement(name = "algorithm", nillable=false, required=true)
    private Algorithm  algorithm;
	
	@XmlElementWrapper(name = "traces", nillable=false, required=true)
	@XmlElement(name = "trace", nillable=false, required=true)
	private ArrayList<Trace> traces;

	/**
	 * @return the timestamp
	 */
	public Date getTimestamp() {
		return timestamp;
	}

	/**
	 * @return the instanceDefinitionFile
	 */
	public String getInstanceDefinitionFile() {
		return instanceDefinitionFile;
	}

	/**
	 * @return the algorithm
	 */
	public Algorithm getAlgorithm() {
		return algorithm;
	}

	/**
	 * @return the traces
	 */
	public ArrayList<Trace> getTraces() {
		return traces;
	}
	
	/**
	 * @return the maxFitnessEvaluations
	 */
	public int getMaxFitnessEvaluations() {
		return maxFitnessEvaluations;
	}
	
	/**
	 * @return the checkpointPeriod
	 */
	public int getCheckpointPeriod() {
		return checkpointPeriod;
	}
	
	/**
	 * Schema and well-formedness errors reach the caller as a JAXBException whose cause may be a
	 * SAXParseException; checkFile relies on that to print the line and column. A missing or
	 * unreadable file surfaces as an IOException from the FileReader.
	 */
	public static Experiment parse(String xmlFilename) 
			throws  IOException, JAXBException, SAXException{

		File f = new File(xmlFilename);

		JAXBContext context = JAXBContext.newInstance(Experiment.class);

		SchemaFactory sf =
				SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		
		Unmarshaller um = context.createUnmarshaller();
		// With the schema attached, validation happens inside unmarshal itself. A failure to load
		// the schema throws SAXException here, before the input file is opened.
		um.setSchema(sf.newSchema(Experiment.class.getResource("/xsd/Experiment.xsd")));
		
		FileReader reader = null;
		// Stays null only when unmarshal throws, in which case the exception propagates instead of
		// this value being returned.
		Experiment experiment = null;

		try {
		
			reader = new FileReader(f);

			//parse through a reader that does not resolve external entities
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			XMLReader xmlReader;
			try {
				// These three features stop the SAX parser from fetching external general
				// entities, external parameter entities and external DTDs while reading the file.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				xmlReader = spf.newSAXParser().getXMLReader();
			} catch (ParserConfigurationException pce) {
				// Wrapping keeps the method's declared exceptions unchanged, so callers only
				// handle IOException, JAXBException and SAXException.
				throw new JAXBException(pce);
			}

			experiment = (Experiment) um.unmarshal(new SAXSource(xmlReader, new InputSource(reader)));
			
		} 
		finally {

			// The reader is closed in finally, so it is released whether unmarshalling succeeds or
			// throws.
			if (reader != null) {
				reader.close();
			}
		}

		return experiment;

	}
}
