/*
 * Loads a problem instance from an XML description checked against the bundled schema
 * /xsd/InstanceInfo.xsd, then reads a separate text file of transmitter coordinates that the XML
 * names. Both parse overloads follow the same path: unmarshal the XML into the annotated fields,
 * turn the coordinate file into a flat x,y array through _readInstance and _parseLine, and then
 * call checkInstance. checkInstance fills the derived counts and rejects coordinates that fall
 * outside the grid or repeat. The overloads differ only in where the coordinate file is looked up.
 */
package brabelia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Classe que representa os parâmetros das instâncias do problema.
 * 
 */
@XmlRootElement(name="instance")
public class InstanceInfo {
    @XmlElement(name="name", required=true, nillable=false)
    private String name;
    @XmlElement(name="description")
    private String description="";
    @XmlElement(name="gridSizeX", required=true, nillable=false)
    private int gridSizeX;
    @XmlElement(name="gridSizeY", required=true, nillable=false)
    private int gridSizeY;
    @XmlElement(name="range", required=true, nillable=false)
    private int range;
    @XmlElement(name="propagationModel", required=true, nillable=false)
    private PropagationModelEnum propagationModel;
    @XmlElement(name="availableTransmittersFile", required=true, nillable=false)
    private String transmittersFile;
    
    /**
     * The fields marked transient here are not read from XML; only checkInstance fills them, after
     * the coordinate file is read.
     */
    @XmlTransient
    private int numberOfCells;
    @XmlTransient
    private int numberOfTransmitters;
    /**
     * Holds the coordinates as consecutive pairs, [x0, y0, x1, y1, ...], so its length is always
     * even.
     */
    @XmlTransient
    private int[] availableTransmitters;
    
    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
    
    public int getGridSizeX() {
        return gridSizeX;
    }

    public int getGridSizeY() {
        return gridSizeY;
    }
    
    public int getRange() {
        return range;
    }

    public PropagationModelEnum getPropagationModel() {
        return propagationModel;
    }
    
    public int[] getAvailableTransmitters() {
        return availableTransmitters;
    }

    public int getNumberOfCells() {
        return numberOfCells;
    }
    
    public int getNumberOfTransmitters() {
        return numberOfTransmitters;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Only the name, grid sizes and transmitter count are printed; range, model and
        // coordinates are left out.
        sb.append(getClass().getName()).append('{');
        sb.append("name=").append(name).append("; ");
        sb.append("gridSizeX=").append(gridSizeX).append("; ");
        sb.append("gridSizeY=").append(gridSizeY).append("; ");
        sb.append("numberOfTransmitters=").append(numberOfTransmitters).append("; ");
        sb.append('}');
        return sb.toString();
    }
    
    /**
     * Carrega os parâmetros da configuração de uma instância.
     * @param xmlFilename nome do arquivo de configuração XML.
     * @return uma instância com as informações da instância.
     * @throws IOException 
     * @throws JAXBException 
     * @throws SAXException 
     */
    public static InstanceInfo parse(String xmlFilename) throws IOException, JAXBException, SAXException {
        File f = new File(xmlFilename);
        
        JAXBContext context = JAXBContext.newInstance(InstanceInfo.class);
        SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        Unmarshaller um = context.createUnmarshaller();
        // With the schema set, a document missing a required element or holding a value the schema
        // rejects fails here with an exception instead of yielding a half-filled object.
        um.setSchema(sf.newSchema(InstanceInfo.class.getResource("/xsd/InstanceInfo.xsd")));
        
        FileReader reader = null;
        InstanceInfo ins = null;
        try {
            reader = new FileReader(f);
            // The SAX reader from _createXmlReader rejects any DOCTYPE, so external entities in
            // the XML are never resolved.
            ins = (InstanceInfo) um.unmarshal(new SAXSource(_createXmlReader(), new InputSource(reader)));
        } finally {
            if (reader != null)
                reader.close();
        }
        
        BufferedReader bf = null;
        try {
            // The coordinate file is resolved against the XML file's directory; for a bare
            // filename getParent() is null and the name is taken relative to the working
            // directory.
            bf = new BufferedReader(new FileReader(new File(f.getParent(), ins.transmittersFile)));
            ins.availableTransmitters = _readInstance(bf);
        } finally {
            if (bf!=null)
                bf.close();
        }
        
        // Must run after availableTransmitters is set, since it reads that array's length and
        // contents.
        checkInstance(ins);
        
        return ins;
    }

    /**
     * Carrega os parâmetros da configuração de uma instância.
     * @param xmlURL A URL do arquivo de configuração XML.
     * @return uma instância com as informações da instância.
     * @throws IOException 
     * @throws JAXBException 
     * @throws SAXException 
     */
    public static InstanceInfo parse(URL xmlURL) throws IOException, JAXBException, SAXException {
        JAXBContext context = JAXBContext.newInstance(InstanceInfo.class);
        SchemaFactory sf = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        Unmarshaller um = context.createUnmarshaller();
        um.setSchema(sf.newSchema(InstanceInfo.class.getResource("/xsd/InstanceInfo.xsd")));
        InstanceInfo ins = (InstanceInfo)um.unmarshal(new SAXSource(_createXmlReader(), new InputSource(xmlURL.toExternalForm())));

        BufferedReader bf = null;
        try {
            // Unlike the file overload, the coordinate file is taken from the classpath under
            // /instances/, whatever the XML URL points to; a missing resource gives null here.
            bf = new BufferedReader(new InputStreamReader(InstanceInfo.class.getResourceAsStream("/instances/"+ins.transmittersFile)));
            ins.availableTransmitters = _readInstance(bf);
        } finally {
            if (bf!=null)
                bf.close();
        }
        
        checkInstance(ins);
        
        return ins;
    }

    // Parser com DOCTYPE desabilitado, para não resolver entidades externas
    private static XMLReader _createXmlReader() throws SAXException {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            // With this Xerces feature set, any document that contains a DOCTYPE declaration fails
            // with a SAXException.
            spf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return spf.newSAXParser().getXMLReader();
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }

    private static void checkInstance(InstanceInfo ins) {
        // For a 10 by 5 grid this gives 50 cells.
        ins.numberOfCells = ins.gridSizeX * ins.gridSizeY;
        // Six values in the array give three transmitters.
        ins.numberOfTransmitters = ins.availableTransmitters.length / 2;

        // Marks each cell that already has a transmitter, using the same x * gridSizeY + y layout
        // as PropagationGrid.
        int[] flat = new int[ins.numberOfCells];
        int[] t = ins.availableTransmitters;
        int maxY = ins.gridSizeY;
        int maxX = ins.gridSizeX;
        for (int i=0; i<t.length; i+=2) {
            if (t[i] < 0 || t[i] >= maxX) {
                throw new RuntimeException("Invalid X coordinate: " + t[i]);
            }
            if (t[i+1] < 0 || t[i+1] >= maxY) {
                throw new RuntimeException("Invalid Y coordinate: " + t[i+1]);
            }
            // With gridSizeY 5, the point (2,3) maps to 2 * 5 + 3 = 13; the bounds checks above
            // keep the index inside flat.
            int index = t[i] * ins.gridSizeY + t[i+1];
            // A second transmitter at the same cell finds the mark left by the first and aborts
            // the load.
            if (flat[index] != 0) {
                throw new RuntimeException("Duplicated transmitter: " + t[i] + "," + t[i+1] + " [" +index+ "]");
            } else {
                flat[index] = 1;
            }
        }
    }

    private static int[] _readInstance(BufferedReader reader) throws IOException {
        LinkedList<Integer> points = new LinkedList<Integer>();
        String line;
        while ((line=reader.readLine()) != null)
            _parseLine(points, line);

        // An odd count means one coordinate has no partner; "1,2,3" yields three values and is
        // rejected.
        if ((points.size() % 2) != 0)
            throw new RuntimeException("File doesn't contain a valid pair of coordinates");
        int[] transmitters = new int[points.size()];
        int index=0;
        Iterator<Integer> it = points.iterator();
        // Reads two values per pass, which the even-size check above keeps from running past the
        // end.
        while (it.hasNext()) {
            transmitters[index++] = it.next().intValue();
            transmitters[index++] = it.next().intValue();
        }

        return transmitters;
    }
    
    private static void _parseLine(LinkedList<Integer> points, String line) {
        // Values are comma-separated and collected across all lines, so a pair may span two lines;
        // empty tokens are skipped, and "1, 2,,3" yields 1, 2, 3.
        for (String s: line.split(",")) {
            s = s.trim();
            if (s.length() > 0) {
                points.add(_toInt(s));
            }
        }
    }

    private static int _toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException nf) {
            // Rethrown so the message names the offending token; the original exception is not
            // kept as a cause.
            throw new NumberFormatException("Invalid coordinate: " + s);
        }
    }
}
