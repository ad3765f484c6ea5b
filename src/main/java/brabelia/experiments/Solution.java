package brabelia.experiments;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * POJO class used by JAXB
 * 
 *
 */
@XmlRootElement(
	name="solution")
public class Solution {


	@XmlAttribute(
		name="coverRate",
		required=true)
	private double coverRate;
	
	@XmlAttribute(
		name="numberBS",
		required=true)
	private int numberBS;
	
	/**
	 * Text content of the solution element: one character per transmitter, where '1' marks an
	 * active one, as counted by ExperimentValidator.
	 */
	@XmlValue
	private String binaryVector;

	/**
	 * @return the coverRate
	 */
	public double getCoverRate() {
		return coverRate;
	}

	/**
	 * @return the numberBS
	 */
	public int getNumberBS() {
		return numberBS;
	}

	/**
	 * @return the binaryVector
	 */
	public String getBinaryVector() {
		return binaryVector;
	}
	
	/**
	 * trims whitespaces
	 * 
	 * @param u Unmarshaller
	 * @param parent Parent
	 */
	public void afterUnmarshal(Unmarshaller u, Object parent) {
		// JAXB calls this after filling the fields. Trimming drops the indentation and line breaks
		// around the text, so its length equals the transmitter count the validator checks.
		this.binaryVector = binaryVector.trim();
	  }
	
}
