/*
 * Command-line checker for experiment result files. main accepts files and folders; each XML file
 * goes through checkFile, which parses it with Experiment.parse, runs validate and prints the
 * outcome. validate loads the referenced instance from the /instances/ classpath folder,
 * recomputes every solution's cover rate on a PropagationGrid and compares it with the recorded
 * attributes within MAX_ERROR. Findings go into the shared static errors and warnings lists, which
 * validate clears first and checkFile reads afterwards, so only one file can be checked at a time.
 */
package brabelia.experiments;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;

import javax.xml.bind.JAXBException;

import brabelia.InstanceInfo;
import brabelia.PropagationGrid;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ExperimentValidator {

	private static final String DECIMAL_PLACES_PROPERTY = "brabelia.decimal.places";
	/**
	 * Not final: main may replace it from the brabelia.decimal.places system property and then
	 * recomputes MAX_ERROR and DECIMAL_FORMAT.
	 */
	private static int DEFAULT_DECIMAL_PLACES = 14;
	/**
	 * Tolerance used by compare, equal to 10^-places; with the default 14 it is 1e-14.
	 */
	private static double MAX_ERROR = Math.pow(10,-DEFAULT_DECIMAL_PLACES);
	/**
	 * Prints one more decimal place than the tolerance, so 14 places gives "%.15f", enough to show
	 * a difference just past MAX_ERROR.
	 */
	private static String DECIMAL_FORMAT = new StringBuilder("%.").append(DEFAULT_DECIMAL_PLACES + 1).append("f").toString(); 
	
	/**
	 * The initial capacity of 100 only presizes each list; more messages simply grow it.
	 */
	private static final ArrayList<String> errors = new ArrayList<String>(100);
	private static final ArrayList<String> warnings = new ArrayList<String>(100);
	
	public static void main(String[] args) throws IOException, SAXException {
		
		// With no arguments, main prints the usage line and exits with status 0.
		if (args.length == 0) {
			System.out.println(String.format("Usage: %s [file ... ] [folder ...]\n",ExperimentValidator.class));
			System.exit(0);
		}
		
		DEFAULT_DECIMAL_PLACES = 14;
		
		String decimalPlaces = System.getProperty(DECIMAL_PLACES_PROPERTY);
		
		if (decimalPlaces != null) {
			
			// A non-numeric property value makes parseInt throw NumberFormatException, ending
			// main. For example, -Dbrabelia.decimal.places=6 yields MAX_ERROR 1e-6 and the format
			// "%.7f".
			int decimalPlacesAsInt = Integer.parseInt(decimalPlaces);
			System.out.println(String.format("Settigns decimal places to %d (default value was %d)\n",decimalPlacesAsInt, DEFAULT_DECIMAL_PLACES));

			DEFAULT_DECIMAL_PLACES = decimalPlacesAsInt; 
		}
		
		// The static initializers ran with the old default, so both derived values must be rebuilt
		// after the property is read.
		MAX_ERROR = Math.pow(10,-DEFAULT_DECIMAL_PLACES);
		DECIMAL_FORMAT = new StringBuilder("%.").append(DEFAULT_DECIMAL_PLACES + 1).append("f").toString(); 
		
		for (int i = 0; i < args.length; i++) {
			
			// This prints without a newline; the result or skip message that follows finishes the
			// same console line.
			System.out.print(String.format("Checking '%s'...",args[i]));
			File f = new File(args[i]);
			
			if (f.exists()) {

				if (f.isFile()) {
					
					checkFile(f);
					
				} else if (f.isDirectory()) {
					
					System.out.println("Processing folder");
					processFolder(f);
					
				} else {
					
					System.out.println("UNKNOWN: Skipping");
				}
			
			} else {
				
				System.out.println("NOT FOUND: Skipping");
			}
		}
		
		
		System.out.println("DONE");

	}

	/**
	 * Checks only the regular files directly inside the folder whose absolute path ends in ".xml",
	 * which is case-sensitive; subfolders are not visited. Files are handled in whatever order
	 * listFiles returns them.
	 */
	public static void processFolder (File folder) 
		throws IOException, SAXException {
		
		File[] files =
			folder.listFiles(
				new FileFilter(){
					public boolean accept(File pathname) {
						if (pathname.isFile() && pathname.getAbsolutePath().endsWith(".xml"))
							return true;							
						return false;
					}
					
				});
		

		for(int i = 0; i< files.length; i++) {
			
			System.out.print(String.format("Checking '%s/%s'...",folder.getName(),files[i].getName()));
			checkFile(files[i]);
		}
	}
	
	/**
	 * A JAXBException prints the parse position when there is one and then exits the JVM with
	 * status 2, so any remaining arguments are not checked. IOException and SAXException propagate
	 * to the caller.
	 */
	private static void checkFile (File f) throws IOException, SAXException {

		try {

			Experiment e = Experiment.parse(f.getAbsolutePath());
			
			validate(e);
			
			// Only errors decide between FAILED and OK; warnings are printed afterwards in either
			// case.
			if (errors.size() > 0) {
				
				System.out.println("FAILED!");
				System.out.println(String.format("Experiment '%s' has the following errors:", f.getName()));
				
				for(String error : errors) {
					
					System.out.println(String.format(" * %s",error));
				}
			
			} else {
				
				System.out.println("OK");
			}
			
			if (warnings.size() > 0) {
				
				System.out.println(String.format("Experiment '%s' has the following warnings:", f.getName()));
				
				for(String warn : warnings) {
					
					System.out.println(String.format(" * %s",warn));
				}
			}
			
		} catch (JAXBException e) {
			
			System.out.println("FAILED!");
			
			if (e.getCause() instanceof SAXParseException) {
				
				SAXParseException spe = (SAXParseException)e.getCause();
				
				System.out.println(String.format("Parse error at line %d: column %d.", spe.getLineNumber(), spe.getColumnNumber()));
				System.out.println(String.format("XML file doesn't validate against experiment.xsd: %s",spe.getMessage()));
				
			} else
				e.printStackTrace();
			
			System.exit(2);
		}
	}
	
	/**
	 * Clears the shared lists, then checks in order: the instance file, the checkpoint period
	 * against the budget, the trace count, and then each trace and each of its solutions. If the
	 * instance cannot be loaded it records a single error and stops, because every later check
	 * needs the grid size and transmitter data.
	 */
	private static void validate(Experiment exp) {
		
		errors.clear();
		warnings.clear();
		InstanceInfo instance = null;
		
		try {
			
			//try to parse the instance definition file
			instance = 
					InstanceInfo.parse(
						ExperimentValidator.class.getResource(
							new StringBuilder("/instances/").append(exp.getInstanceDefinitionFile()).toString()
						)
					);
			
		} catch (Exception e) {
			
			// Any exception counts here, including a resource that cannot be found or parsed; its
			// message is embedded in the error text.
			errors.add(
				String.format(
					"Attribute instanceFileDefinition is invalid: (%s)",
					e.getMessage()
				)
			);
			return;
		}

		final int maxFitnessEvaluations = exp.getMaxFitnessEvaluations();
		final int checkpointPeriod = exp.getCheckpointPeriod();

		//validate attributes
		if (checkpointPeriod > maxFitnessEvaluations) {
			
			errors.add("Attribute checkpointPeriod is greater than attribute maxFitnessEvaluations");
		}
		
		//create an auxiliary grid for computing cover rates
		PropagationGrid grid = new PropagationGrid(
				instance.getGridSizeX(),
				instance.getGridSizeY(),
				instance.getRange(),
				instance.getPropagationModel()
		);
		
		// solutionSet is reused for every solution. The decoding loop overwrites bits 0..n-1 each
		// time, so no bits carry over from the previous solution.
		final int n = instance.getNumberOfTransmitters();
		final BitSet fullSet = new BitSet(n);
		final BitSet solutionSet = new BitSet(n);
		
		//put every transmitter in fullset
		fullSet.set(0, n);
		
		// With every transmitter active this is the highest rate any solution can reach, and it
		// bounds each trace's maxCoverRate.
		double maxRate =  computeCoverRate(instance,grid,fullSet); //max possible cover rate (with every transmitter active)
		
		//compute the max number of traces according to maxFitnessEvaluations/checkpointPeriod (rounded up)
		int maxNumberOfTraces = (int)Math.ceil(maxFitnessEvaluations*1.0/checkpointPeriod);
		
		//check if the trace-count matches the number of traces computed by maxFitnessEvaluations/checkpointPeriod
		if (maxNumberOfTraces != exp.getTraces().size()) {
			
			warnings.add(
				String.format("Invalid number of traces. " +
							  "According to checkpointPeriod attribute the number of traces should be %d (found %d). " + 
							  "Please adjust checkpointPeriod to be greater than populationSize.",
							  maxNumberOfTraces,
							  exp.getTraces().size()
				)
			);
		}
		
		//validate traces
		Iterator <Trace> itTrace = exp.getTraces().iterator();
		// These sentinels let the first trace pass both ordering checks.
		long lastExecutionTime = Long.MIN_VALUE;
		int lastEval = -1;
		
		while (itTrace.hasNext()){
			
			Trace trace = itTrace.next();
			
			final int nEval = trace.getNumberOfEvaluations();
			
			//Check if n evals is a multiple of checkpoint period
			if (nEval % checkpointPeriod != 0 && itTrace.hasNext()) {	
				
				warnings.add(
					String.format("Trace nEval=\"%d\": attribute checkpointPeriod is not a multiple of %d",
							nEval,
							checkpointPeriod
					)
				);
			}
			
			// Only a strict decrease is an error; two traces with the same nEval pass.
			if (nEval < lastEval) {
				
				errors.add(String.format("Trace nEval=\"%d\": attribute nEval is inferior to the previous one",
						nEval
				));
			}
			
			if (trace.getExecutionTime().getTime() < lastExecutionTime) {
				
				errors.add(
						String.format("Trace nEval=\"%d\": attribute executionTime is older than the previous trace",
								nEval
						)
				);
			}
			
			final int minBS = trace.getMinNumberBS();
			final int maxBS = trace.getMaxNumberBS();
			
			if (minBS > maxBS) {
				
				errors.add(
						String.format("Trace nEval=\"%d\": attribute minNumberBS is greater than attribute maxNumberBS",
								nEval
						)
				);
			}
			
			if (maxBS > n) {
				
				errors.add(
						String.format("Trace nEval=\"%d\": attribute maxNumberBS is greater than the number of available transmitters (%d)",
								nEval,
								n
						)
				);
			}
				
			
			final double minCR = trace.getMinCoverRate();
			final double maxCR = trace.getMaxCoverRate();
			
			if (minCR > maxCR) {
				
				errors.add(
						String.format("Trace nEval=\"%d\": attribute minCoverRate is greater than attribute maxCoverRate",
								nEval
						)
				);
			}
			
			// This comparison is exact, without the MAX_ERROR tolerance that compare applies.
			if (maxCR > maxRate) {
				
				errors.add(
						String.format("Trace nEval=\"%d\": attribute maxCoverRate is greater than the " +
				                      "maximum cover rate accounting all transmitters (" + DECIMAL_FORMAT + ")",
								nEval,
								maxRate
						)
				);
			}
			
			if (trace.getSolutions().size() != trace.getNumberOfSolutions()) {
				
				errors.add(
						String.format("Trace nEval=\"%d\": attribute nSolutions differs from solution set size",
								nEval
						)
				);
			}
			
			// Running extremes start at opposite bounds. If no solution passes the length check,
			// they stay at n, -1, maxRate and -1, and the comparisons after the loop report a
			// mismatch unless the attributes happen to equal those values.
			int minBSAux = n, maxBSAux = -1;
			double minCRAux = maxRate, maxCRAux = -1;
			Iterator<Solution> itSolution = trace.getSolutions().iterator();
			
			int index = 1;
			while (itSolution.hasNext()){
				
				Solution solution = itSolution.next();
				String encodedString = solution.getBinaryVector();
				
				// A vector of the wrong length is reported and left out of the min/max statistics.
				// The index still advances, so numbering keeps following document order.
				if (encodedString.length() != n) {
					
					errors.add(String.format("Trace nEval=\"%d\" / Solution nr. %d: The binary vector must have length %d (current length = %d)", 
							nEval,
							index,
							n,
							encodedString.length()
					));
					index++;
					continue;
				}
				
				int bs = 0;
				
				// Any character other than '1' clears the bit. For example, "1010" with n = 4
				// gives bs = 2, with bits 0 and 2 set.
				for(int i = 0; i < n; i++) {
					
					if (encodedString.charAt(i) == '1') {
						
						bs++;
						solutionSet.set(i, true);
						
					} else {
						
						solutionSet.set(i, false);
					}
						
				}

				final double cr = computeCoverRate(instance,grid,solutionSet);
				
				if (bs != solution.getNumberBS()) {
					
					errors.add(
							String.format("Trace nEval=\"%d\" / Solution nr. %d: attribute numberBS  does not match the binary vector (should be = %d)",
									nEval,
									index,
									bs
					));
				}
				
				// The message shows the computed value first as "Found" and the recorded attribute
				// second.
				if (!compare(cr,solution.getCoverRate())) {
					
					errors.add(
							String.format("Trace nEval=\"%d\" / Solution nr. %d: attribute coverRate does not match the computed cover rate (Found " + DECIMAL_FORMAT + " instead of " + DECIMAL_FORMAT + ")",
									nEval,
									index,
									cr,
									solution.getCoverRate()
							)
					);				
				}
				
				//update solution set properties
				if (bs < minBSAux)
					minBSAux = bs;
				
				if (bs > maxBSAux)
					maxBSAux = bs;
				
				if (cr < minCRAux)
					minCRAux = cr;
				
				if (cr > maxCRAux)
					maxCRAux = cr;

				index++;
			}
			
			
			if (minBS != minBSAux) {
				
				errors.add(String.format("Trace nEval=\"%d\": attribute minNumberBS differs from solution set minimum number of BS",
						nEval
						)
					);		
			}

			if (maxBS != maxBSAux) {
				
				errors.add(
						String.format("Trace nEval=\"%d\": attribute maxNumberBS differs from solution set maximum number of BS",
								nEval
						)
					);		
			}

			// Here the aggregated value from the solutions is printed as "Found" and the trace
			// attribute second.
			if (!compare(minCR,minCRAux)) {
				
				errors.add(
						String.format("Trace nEval=\"%d\": attribute minCoverRate differs from solution set minimum cover rate (Found " + DECIMAL_FORMAT + " instead of " + DECIMAL_FORMAT + ")",
								nEval,
								minCRAux,
								minCR
						)
					);
			}

			if (!compare(maxCR,maxCRAux)) {
				
				errors.add(
						String.format("Trace nEval=\"%d\": attribute maxCoverRate differs from solution set maximum cover rate (Found " + DECIMAL_FORMAT + " instead of " + DECIMAL_FORMAT + ")",
								nEval,
								maxCRAux,
								maxCR
						)
					);
			}

			
			// These are stored only after all checks, so each trace is compared with its
			// predecessor in the document.
			lastEval = trace.getNumberOfEvaluations();
			lastExecutionTime = trace.getExecutionTime().getTime();

		}
		
	}
	
	/**
	 * Resets the shared grid and adds coverage for each set bit i, using transmitter coordinates
	 * at positions 2i and 2i+1 of the instance array. set.length() is the highest set bit plus
	 * one, so the loop stops after the last active transmitter. The result is a percentage of all
	 * cells: for example, 2500 covered cells on a 100x100 grid gives 25.0.
	 */
	private static double computeCoverRate(
			InstanceInfo instance, 
			PropagationGrid grid, 
			BitSet set) {
		
		grid.reset();
		
		final int[] transmitters = instance.getAvailableTransmitters();
		
		for(int i = 0; i < set.length() ; i++) {
			
			if (set.get(i)) {				
				grid.updateCoverage(
					transmitters[i*2], 
					transmitters[i*2+1]
				);
			}
		}
		
		return 100.0 * grid.getCoveredCells() / (instance.getGridSizeX() * instance.getGridSizeY());
		
	}

	/**
	 * Returns true when the values are exactly equal or differ by at most MAX_ERROR. With 14
	 * places, 50.0 and 50.00000000000001 (a difference of about 7e-15) match. A NaN on either side
	 * gives false.
	 */
	private static boolean compare(double d1, double d2) {
		
		double diff = d1 - d2;
		
		if (diff != 0) {
			
			if (Math.abs(diff) <= MAX_ERROR) {
				
				return true;
			}
		
			return false;
		}
		
		return true;
	}
	
}
