package player.main.soundFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * A decoded song file: the gain of each of its MP3 frames.
 */
public class SoundFile {

	/**
	 * Gain of each frame: the RMS of its samples as a share of full scale (0..1).
	 */
	private double[] frameGains;

	private SoundFile(double[] frameGains) {
		this.frameGains = frameGains;
	}

	/**
	 * Decodes the file at path. A file that is not an MP3 gives null; a missing one throws
	 * FileNotFoundException and one that cannot be decoded IOException.
	 */
	public static SoundFile create(String path) throws FileNotFoundException, IOException {
		File file = new File(path);
		if (!file.isFile()) {
			throw new FileNotFoundException(path);
		}
		if (!path.toLowerCase().endsWith(".mp3")) {
			return null;
		}
		List<Double> gains = new ArrayList<Double>();
		InputStream in = new BufferedInputStream(new FileInputStream(file));
		Bitstream bitstream = new Bitstream(in);
		Decoder decoder = new Decoder();
		try {
			Header header;
			while ((header = bitstream.readFrame()) != null) {
				SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(header, bitstream);
				short[] buffer = samples.getBuffer();
				int length = samples.getBufferLength();
				double sum = 0;
				for (int i = 0; i < length; i++) {
					sum += (double) buffer[i] * buffer[i];
				}
				gains.add(length == 0 ? 0 : Math.sqrt(sum / length) / 32768);
				bitstream.closeFrame();
			}
		} catch (BitstreamException e) {
			throw new IOException("Broken MP3 stream: " + path, e);
		} catch (DecoderException e) {
			throw new IOException("Broken MP3 frame: " + path, e);
		} finally {
			in.close();
		}
		if (gains.isEmpty()) {
			throw new IOException("No MP3 frame in " + path);
		}
		double[] result = new double[gains.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = gains.get(i);
		}
		return new SoundFile(result);
	}

	public int getNumFrames() {
		return frameGains.length;
	}

	public double[] getFrameGains() {
		return frameGains;
	}
}
