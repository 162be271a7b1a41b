// Stand-in for the game engine's Android runtime: an object's data block, read in order.
package Services;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class CBinaryFile
{
	private final ByteBuffer data;

	public CBinaryFile(byte[] bytes)
	{
		data=ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	public short readShort()
	{
		return data.getShort();
	}

	/** Reads a fixed block of n bytes; the text ends at its first zero byte. */
	public String readString(int n)
	{
		byte[] block=new byte[n];
		data.get(block);
		int end=0;
		while (end<n&&block[end]!=0)
			end++;
		return new String(block, 0, end, StandardCharsets.UTF_8);
	}
}
