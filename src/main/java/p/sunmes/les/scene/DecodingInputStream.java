/*
 * Decodes a wrapped stream one byte at a time by adding 15 minus a running position counter modulo
 * 15, and passes end of stream through as -1.
 */
package p.sunmes.les.scene;

import java.io.IOException;
import java.io.InputStream;

public final class DecodingInputStream extends InputStream
{
	private byte position = 0;
	private InputStream in;

	public DecodingInputStream(InputStream in){
		this.in = in;
	}

	@Override
	public final int read() throws IOException {
		int result = in.read();
		if (result != -1) {
			result = (0xff & (byte)result) + 15 - position % 15;
			position++;
			result = (byte)result;
		}
		return result;
	}
}
