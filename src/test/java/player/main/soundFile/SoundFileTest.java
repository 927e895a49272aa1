/*
 * Plain JUnit tests of SoundFile decoding and the power coefficient computed from it: a quieter
 * sine must get a larger coefficient inside the bounds from Constants. They also check that a
 * non-audio file gives null and a missing file throws.
 */
package player.main.soundFile;

import static org.junit.Assert.*;

import java.io.FileNotFoundException;
import java.io.IOException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import player.Utils.Constants;
import player.Utils.Utils;

/** Plain JUnit: decoding and the power coefficient touch no Android class. */
public class SoundFileTest {
	/**
	 * The path is relative to the working directory, so the tests must run from the project root.
	 */
	private static final String DIR = "src/test/resources/music/Test Artist/Sine Album/";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static double power(String name) throws IOException {
		return Utils.computePowerCoefficient(SoundFile.create(DIR + name));
	}

	@Test
	public void quieterSongGetsTheLargerCoefficientWithinBounds() throws IOException {
		double quiet = power("Quiet Sine.mp3"), loud = power("Loud Sine.mp3");
		assertTrue(quiet + " > " + loud, quiet > loud);
		// Together with quiet > loud, this puts both coefficients strictly inside the bounds.
		assertTrue(loud > Constants.MINIMUM_COEFICIENT && quiet < Constants.MAXIMUM_COEFICIENT);
	}

	@Test
	public void otherFilesGiveNullAndMissingOnesThrow() throws IOException {
		// An empty .txt file gives null, not an exception.
		assertNull(SoundFile.create(tmp.newFile("a.txt").getPath()));
		assertThrows(FileNotFoundException.class, () -> SoundFile.create(DIR + "None.mp3"));
	}
}
