package brabelia;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Cell (x, y) lives at grid[x * gridSizeY + y]. Each coverage update adds to a cell's count once
 * per overlapping transmitter, and coveredCells counts the cells whose count went from 0 to 1.
 */
public class PropagationGrid {
    /**
     * The coverage grid based on propagation signal.
     */
    public int[] grid;
    private int gridSizeX;
    private int gridSizeY;
    private int gridSize;
    private int defaultRange;
    private PropagationModelEnum defaultModel;
    private int[] defaultMask;
    private int coveredCells;
    
    private HashMap<Integer, int[]> ommidirectionalMaskCache;
    
    /**
     * Instantiates a grid.
     * @param gridSizeX The grid X size.
     * @param gridSizeY The grid Y size.
     */
    public PropagationGrid(int gridSizeX, int gridSizeY) {
        // There is no default model here, so updateCoverage(x, y) switches on null and throws
        // NullPointerException. Only the four-argument overload works with this constructor.
        this(gridSizeX, gridSizeY, 0, null);
    }
    
    /**
     * Instantiates a grid.
     * @param gridSizeX The grid X size.
     * @param gridSizeY The grid Y size.
     * @param defaultRange The default transmitter's range.
     * @param defaultModel The default propagation model.
     */
    public PropagationGrid(int gridSizeX, int gridSizeY, int defaultRange, PropagationModelEnum defaultModel) {
        this.gridSizeX = gridSizeX;
        this.gridSizeY = gridSizeY;
        gridSize = gridSizeY * gridSizeX;
        grid = new int[gridSize];

        this.defaultRange = defaultRange;
        this.defaultModel = defaultModel;

        ommidirectionalMaskCache = new HashMap<Integer, int[]>();
        
        defaultMask = null;
        // The default mask is built once here, so updateCoverage(x, y) skips the cache lookup on
        // every call.
        if (defaultModel == PropagationModelEnum.Ommidirectional)
                defaultMask = getOmmidirectionalMask(defaultRange);
    }
    
    /**
     * Reset the grid coverage map.
     */
    public void reset() {
        // Counts and coveredCells are cleared together so they stay consistent.
        Arrays.fill(grid, 0);
        coveredCells = 0;
    }

    /**
     * Set a transmitter into the grid.
     * @param x Transmitter's X coordinate.
     * @param y Transmitter's Y coordinate.
     */
    public void set(int x, int y) {
        // A cell that is already covered keeps its count and is not counted again.
        if (grid[(x * gridSizeY) + y] == 0) {
            grid[(x * gridSizeY) + y] = 1;
            coveredCells++;
        }
    }

    /**
     * Update the coverage grid using the default model and range of a transmitter.
     * @param x Coverage center X coordinate.
     * @param y Coverage center Y coordinate.
     */
    public void updateCoverage(int x, int y) {
        switch (defaultModel) {
        case Square:
            updateCoverageUsingSquareModel(x, y, defaultRange);
            break;
            
        case Ommidirectional:
            updateCoverageUsingOmmidirectionalModel(x, y, defaultRange, defaultMask);
            break;
            
        default:
            throw new UnsupportedOperationException("Model not yet supported");
        }
    }

    /**
     * Update the coverage grid using an arbitrary model and range of a transmitter.
     * @param x  Coverage center X coordinate.
     * @param y  Coverage center Y coordinate.
     * @param range The reach of the propagation signal.
     * @param model The propagation model.
     */
    public void updateCoverage(int x, int y, int range, PropagationModelEnum model) {
        switch (model) {
        case Square:
            updateCoverageUsingSquareModel(x, y, range);
            break;
            
        case Ommidirectional:
            updateCoverageUsingOmmidirectionalModel(x, y, range, getOmmidirectionalMask(range));
            break;
            
        default:
            throw new UnsupportedOperationException("Model not yet supported");
        }
    }
    
    /**
     * Get the total number of covered cells.
     * @return Number of covered cells.
     */
    public int getCoveredCells() {
        return coveredCells;
    }

    /**
     * Print the coverage grid to a stream.
     * @param stream The output stream.
     */
    public void print(PrintStream stream) {
        // The highest y is printed first, which puts the origin at the bottom-left.
        for (int y=gridSizeY-1; y>=0; y--) {
            stream.print('|');  
            for (int x=0; x<gridSizeX; x++) {
                stream.print((grid[(x * gridSizeY) + y] != 0) ? 'x' : ' ');
            }
            stream.println();
        }
        stream.print(' ');
        for (int x=0; x<gridSizeX; x++) {
            stream.print('-');
        }
        stream.println();
    }
    
    /**
     * Update coverage grid using a square propagation model.
     * @param x The coverage center X coordinate.
     * @param y The coverage center Y coordinate.
     * @param range The reach of the propagation signal.
     */
    private void updateCoverageUsingSquareModel(int x, int y, int range) {
        // The square is clamped to the grid. Range 1 at (0,0) touches only x and y in 0..1, which
        // is 4 cells.
        int minX = Math.max(0, x - range);
        int maxX = Math.min(gridSizeX-1, x + range);
        int minY = Math.max(0, y - range);
        int maxY = Math.min(gridSizeY-1, y + range);
        for (int x1=minX; x1<=maxX; x1++) {
            for (int y1=minY; y1<=maxY; y1++) {
                // Testing the incremented value means a cell already covered by another
                // transmitter is not counted twice.
                int val = ++grid[(x1 * gridSizeY) + y1];
                if (val == 1)
                    coveredCells++;
            }
        }
    }
    
    private void updateCoverageUsingOmmidirectionalModel(int x, int y, int range, int[] mask) {
        // Range 2 gives a 5x5 mask of 25 entries.
        int maskSize = (2 * range) + 1;
        int maxX = x + range;
        int maxY = y + range;
        
        int maskX=0, maskY;
        // maskX and maskY advance in the loop headers, so a skipped off-grid column or row still
        // moves the mask index. This keeps the mask aligned with the offset from the center.
        for (int x1=x-range; x1<=maxX; x1++, maskX++) {
            if (x1 < 0 || x1 >= gridSizeX)
                continue;
            
            maskY=0;
            for (int y1=y-range; y1<=maxY; y1++, maskY++) {
                if (y1 < 0 || y1 >= gridSizeY)
                    continue;
                
                int inc = mask[(maskX * maskSize) + maskY];
                grid[(x1 * gridSizeY) + y1] += inc;

                // Cells outside the circle get inc 0 and must not be counted, even if their count
                // already equals 1.
                if (inc != 0 && grid[(x1 * gridSizeY) + y1] == 1)
                    coveredCells++;
            }
        }
        
    }
    
    /**
     * Masks are cached per range and shared between calls. They are only ever read.
     */
    private final int[] getOmmidirectionalMask(int range) {
        int[] mask = ommidirectionalMaskCache.get(range);
        if (mask == null) {
            mask = createCircleMaskEuclidean(range);
            ommidirectionalMaskCache.put(range, mask);
        }
        
        return mask;
    }

    private final int[] createCircleMaskEuclidean(int radius) {
        int maskSize = (radius * 2) + 1;
        int mask[] = new int[maskSize * maskSize];
        int x0 = radius;
        int y0 = radius;

        for (int x=0; x<maskSize; x++) {
            for (int y=0; y<maskSize; y++) {
                // A cell is inside when its distance to the middle is at most radius. With radius
                // 2, offset (2,0) gives 2 and is inside, while offset (2,1) gives about 2.24 and
                // is outside.
                double h = Math.sqrt(Math.pow(x0-x, 2) + Math.pow(y0-y, 2));
                if (h <= radius) {
                    mask[(x * maskSize) + y] = 1;
                }
            }
        }
        
        return mask;
    }
    
    //Inspired on Mid-Point algorithm for drawing a circle
    private final int[] createCircleMaskMidPoint(int radius) {
        int maskSize = (radius * 2) + 1;
        int mask[] = new int[maskSize * maskSize];
        int x0 = radius;
        int y0 = radius;
        int x = 0;
        int y = radius;
        int f = 1 - radius;
        int ddF_x = 1;
        int ddF_y = -2 * radius;
        
        setLine(mask, maskSize, x0-radius, y0, x0+radius, y0);
        setLine(mask, maskSize, x0, y0-radius, x0, y0+radius);
        while (x < y) 
        {
            if(f >= 0) 
            {
                y--;
                ddF_y += 2;
                f += ddF_y;
            }
            x++;
            ddF_x += 2;
            f += ddF_x;
            
            setLine(mask, maskSize, x0-x, y0+y, x0+x, y0+y);
            setLine(mask, maskSize, x0-x, y0-y, x0+x, y0-y);
            setLine(mask, maskSize, x0-y, y0+x, x0+y, y0+x);
            setLine(mask, maskSize, x0-y, y0-x, x0+y, y0-x);
        }
        
        return mask;
    }
    
    private final void setLine(int[] mask, int maskSize, int x0, int y0, int x1, int y1) {
        for (int x=x0; x<=x1; x++) {
            for (int y=y0; y<=y1; y++) {
                mask[(x * maskSize) + y] = 1;
            }
        }
    }
}
