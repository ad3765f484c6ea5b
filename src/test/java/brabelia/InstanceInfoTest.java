/*
 * Checks that InstanceInfo.parse reads a small instance XML and the transmitters file it names,
 * and that it refuses malformed transmitter lists with a message naming the fault. The helper
 * writes both files into a fresh temporary folder on every call, so each case reads only its own
 * input and the relative name t.txt must resolve beside the XML.
 */
package brabelia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstanceInfoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a 4 x 3 instance and its transmitters file into the temporary folder, and parses it.
     */
    private InstanceInfo parse(String transmitters) throws Exception {
        File dir = folder.newFolder();
        Files.writeString(new File(dir, "t.txt").toPath(), transmitters);
        File xml = new File(dir, "i.xml");
        Files.writeString(xml.toPath(), "<instance><name>i</name><gridSizeX>4</gridSizeX><gridSizeY>3</gridSizeY>"
                + "<range>1</range><propagationModel>Ommidirectional</propagationModel>"
                + "<availableTransmittersFile>t.txt</availableTransmittersFile></instance>");
        return InstanceInfo.parse(xml.getPath());
    }

    @Test
    public void transmittersAreReadBesideTheXml() throws Exception {
        // The expected array shows that commas and line breaks both separate values, spaces are
        // dropped and empty fields are skipped; the four values form two x,y pairs, hence two
        // transmitters.
        InstanceInfo ins = parse("0, 2,\n3\n,1,,\n");
        assertArrayEquals(new int[] {0, 2, 3, 1}, ins.getAvailableTransmitters());
        assertEquals(2, ins.getNumberOfTransmitters());
        // A 4 by 3 grid gives 12 cells; the XML has no description element, which reads back as an
        // empty string.
        assertEquals(12, ins.getNumberOfCells());
        assertEquals(PropagationModelEnum.Ommidirectional, ins.getPropagationModel());
        assertEquals("", ins.getDescription());
    }

    @Test
    public void invalidTransmittersFilesAreRefused() throws Exception {
        // On the 4 by 3 grid X must lie in 0..3 and Y in 0..2; each row pairs an input with a
        // fragment that the message must contain.
        String[][] cases = {
            {"1,2,3", "File doesn't contain a valid pair of coordinates"},
            {"4,0", "Invalid X coordinate: 4"},
            {"0,-1", "Invalid Y coordinate: -1"},
            {"1,2\n0,0\n1,2", "Duplicated transmitter: 1,2 [5]"},
            {"1,x", "Invalid coordinate: x"},
        };
        for (String[] c : cases) {
            try {
                parse(c[0]);
                fail("accepted " + c[0]);
            } catch (RuntimeException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
            }
        }
    }
}
