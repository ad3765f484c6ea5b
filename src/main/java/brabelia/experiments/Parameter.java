package brabelia.experiments;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * POJO class used by JAXB
 * 
 *
 */
@XmlRootElement(
	name="parameter")
public class Parameter {
	
	@XmlAttribute(
		name="name",
		required=true)
	private String name;

	@XmlAttribute(
		name="value",
		required=true)
	private String value;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
}
