/*
 * JAXB-bound model of one operator element inside an algorithm's required operators list. It
 * carries required id and type attributes and an optional wrapped list of parameter elements.
 * getParameters returns null when that wrapper is absent.
 */
package brabelia.experiments;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * POJO class used by JAXB
 * 
 *
 */
@XmlRootElement(
	name="operator")
public class Operator {
	
	@XmlAttribute(
		name="id",
		required=true)
	private String id;

	@XmlAttribute(
		name="type",
		required=true)
	private String type;
	
	
	@XmlElementWrapper(
		name="parameters",
		nillable=true,
		required=false)
	@XmlElement(
		name = "parameter",
		nillable=false,
		required=false)
	private ArrayList<Parameter> parameters;

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the parameters
	 */
	public ArrayList<Parameter> getParameters() {
		return parameters;
	}
}
