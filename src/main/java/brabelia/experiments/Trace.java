/*
 * JAXB-bound snapshot of a run at one checkpoint: its evaluation count, execution time, summary
 * statistics and the solution set recorded there. ExperimentValidator checks the summary
 * attributes against values it recomputes from the solutions. It also checks that nEval and
 * executionTime never decrease from one trace to the next.
 */
package brabelia.experiments;

import java.util.ArrayList;
import java.util.Date;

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
	name="trace")
public class Trace {

	
	/**
	 * Compared with checkpointPeriod; every trace except the last is expected to be a multiple of
	 * it.
	 */
	@XmlAttribute(
		name="nEval",
		required=true)
	private int numberOfEvaluations;
	
	/**
	 * Must equal the number of solution elements actually listed, or validation reports an error.
	 */
	@XmlAttribute(
		name="nSolutions",
		required=true)
	private int numberOfSolutions;
	
	@XmlAttribute(
			name="executionTime",
			required=true)
	private Date executionTime;
	
	/**
	 * The cover-rate bounds must match the extremes of the recomputed solution rates within
	 * MAX_ERROR. maxCoverRate also may not exceed the all-transmitter rate.
	 */
	@XmlAttribute(
		name="minCoverRate",
		required=true)
	private double minCoverRate;
	
	@XmlAttribute(
		name="maxCoverRate",
		required=true)
	private double maxCoverRate;
	
	/**
	 * The station-count bounds must equal the exact smallest and largest counts of '1' characters
	 * across the solutions. maxNumberBS also may not exceed the instance's transmitter count.
	 */
	@XmlAttribute(
		name="minNumberBS",
		required=true)
	private int minNumberBS;
	
	@XmlAttribute(
		name="maxNumberBS",
		required=true)
	private int maxNumberBS;
	
	/**
	 * The required solutionSet wrapper holds the solutions whose binary vectors the validator
	 * decodes to recompute the statistics above.
	 */
	@XmlElementWrapper(
		name="solutionSet",
		nillable=false,
		required=true)
	@XmlElement(
		name = "solution",
		nillable=false,
		required=true)
	private ArrayList<Solution> solutions;

	/**
	 * @return the numberOfEvaluations
	 */
	public int getNumberOfEvaluations() {
		return numberOfEvaluations;
	}

	/**
	 * @return the numberOfSolutions
	 */
	public int getNumberOfSolutions() {
		return numberOfSolutions;
	}


	/**
	 * @return the minCoverRate
	 */
	public double getMinCoverRate() {
		return minCoverRate;
	}

	/**
	 * @return the executionTime
	 */
	public Date getExecutionTime() {
		return executionTime;
	}

	/**
	 * @return the maxCoverRate
	 */
	public double getMaxCoverRate() {
		return maxCoverRate;
	}

	/**
	 * @return the minNumberBS
	 */
	public int getMinNumberBS() {
		return minNumberBS;
	}

	/**
	 * @return the maxNumberBS
	 */
	public int getMaxNumberBS() {
		return maxNumberBS;
	}

	/**
	 * @return the solutions
	 */
	public ArrayList<Solution> getSolutions() {
		return solutions;
	}
	
	
}
