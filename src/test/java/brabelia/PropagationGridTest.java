/*
 * Checks the covered-cell count of PropagationGrid for both propagation models near the grid
 * edges, that reset clears the count, and how print lays the grid out.
 */
package brabelia;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PropagationGridTest {

    @Test
    public void squareCoverageIsClippedAndCountsEachCellOnce() {
        PropagationGrid grid = new PropagationGrid(5, 4, 1, PropagationModelEnum.Square);
        // From the corner, the range 1 square keeps only x and y in 0..1, so 4 cells; the square
        // at (1,1) spans 0..2 and adds just 5 new cells.
        grid.updateCoverage(0, 0);
        assertEquals(4, grid.getCoveredCells());
        grid.updateCoverage(1, 1);
        assertEquals(9, grid.getCoveredCells());
        // Range 2 at (4,3) covers x 2..4 and y 1..3, 9 cells, of which (2,1) and (2,2) were
        // already covered: 9 + 9 - 2 = 16.
        grid.updateCoverage(4, 3, 2, PropagationModelEnum.Square);
        assertEquals(16, grid.getCoveredCells());
    }

    @Test
    public void ommidirectionalCoverageIsAClippedCircle() {
        PropagationGrid grid = new PropagationGrid(7, 6, 2, PropagationModelEnum.Ommidirectional);
        grid.updateCoverage(3, 3);
        assertEquals(13, grid.getCoveredCells());
        grid.updateCoverage(0, 0);
        // The quarter circle left at the corner holds six cells, none in the first circle.
        assertEquals(19, grid.getCoveredCells());
        grid.reset();
        // At the far corner only (6,5), (5,5) and (6,4) are counted; the diagonal (5,4) lies at
        // squared distance 2, beyond range 1.
        grid.updateCoverage(6, 5, 1, PropagationModelEnum.Ommidirectional);
        assertEquals(3, grid.getCoveredCells());
    }

    @Test
    public void printDrawsTheOriginBottomLeft() throws Exception {
        PropagationGrid grid = new PropagationGrid(3, 2);
        grid.set(2, 1);
        grid.reset();
        grid.set(1, 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        grid.print(new PrintStream(out, true, "UTF-8"));
        String n = System.lineSeparator();
        // Rows are printed from y = 1 down to y = 0, each after a bar, with an x for a covered
        // cell, then a dashed base line; only (1,0) shows because reset cleared (2,1).
        assertEquals("|   " + n + "| x " + n + " ---" + n, out.toString("UTF-8"));
        assertEquals(1, grid.getCoveredCells());
    }
}
