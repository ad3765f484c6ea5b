/*
 * JAXB-bound model of an experiment's algorithm element, filled during Experiment.parse. It holds
 * a required name attribute, an optional wrapped list of parameter elements and a required wrapped
 * list of operator elements. The getters return the fields exactly as unmarshalling left them.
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
	name="algorithm")
public class Algorithm {

	@XmlAttribute(
		name="name",
		required=true)
	private String name;

	/**
	 * The parameters wrapper is optional, so when it is absent from the XML this list is never
	 * created and getParameters returns null.
	 */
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
	 * Unlike parameters, the schema-level flags require the operators wrapper and at least its
	 * operator children.
	 */
	@XmlElementWrapper(
		name="operators",
		required=true,
		nillable=false)
	@XmlElement(
		name = "operator",
		nillable=false,
		required=true)
	private ArrayList<Operator> operators;
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @return the parameters
	 */
	public ArrayList<Parameter> getParameters() {
		return parameters;
	}
	/**
	 * @return the operators
	 */
	public ArrayList<Operator> getOperators() {
		return operators;
	}
}
