package utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a tar stream: each entry is a 512-byte header followed by its data in 512-byte blocks.
 * closeArchive adds two zero blocks.
 */
public class TarArchive {
	
	private static final char[] digits = {
        '0' , '1' , '2' , '3' , '4' , '5' ,
        '6' , '7' , '8' , '9' , 'a' , 'b' ,
        'c' , 'd' , 'e' , 'f' , 'g' , 'h' ,
        'i' , 'j' , 'k' , 'l' , 'm' , 'n' ,
        'o' , 'p' , 'q' , 'r' , 's' , 't' ,
        'u' , 'v' , 'w' , 'x' , 'y' , 'z'
	};

	private OutputStream m_outputStream;

	public TarArchive(OutputStream stream) {
		m_outputStream = stream;
	}
	
	
	public void addToArchive(BaseFileStream fs, String name) throws IOException {
		// Divided by 1000 because the tar time field holds seconds.
		add(fs.getInputStream(), fs.size(), name, fs.lastModified()/1000);
	}
	
	public void addToArchive(byte[] bytes, String name) throws IOException {
		add(new ByteArrayInputStream(bytes), bytes.length, name, 0);
	}
	
	public void addToArchive(InputStream stream, long fileSize, String name) throws IOException {
		add(stream, fileSize, name, 0);
	}
	
	private void add(InputStream stream, long size, String name, long time) throws IOException {
		try {
			byte[] header = createHeader(name, size, time);
			m_outputStream.write( header );
			m_outputStream.flush();
			appendInputStreamData(stream);
		} finally {
			// The caller's stream is closed here, also when writing fails.
			stream.close();
		}
	}
	
	public void closeArchive() throws IOException {
		byte[] eof = new byte[512];
		m_outputStream.write(eof);
		m_outputStream.write(eof);     // 2 blocks of 512 zeros to indicate EOF
		m_outputStream.flush();
		// Also closes the underlying output stream.
		m_outputStream.close();
    }
	
	/**
	 * Each 512-byte block is filled by as many reads as needed, then written whole. The buffer is
	 * zeroed after each write so the last short block is padded with zeros, not with old bytes.
	 */
	private void appendInputStreamData(InputStream stream) throws IOException {
		byte[] buffer = new byte[512];
	    while(readBlock(stream, buffer) > 0) {
	    	m_outputStream.write( buffer );
	    	m_outputStream.flush();
	    	fill(buffer, (byte)0);
	    }
    }
	   
    private static byte[] createHeader(String fName, long fSize, long lastModified) {
       
        byte[] header = new byte[512];
       
        byte[] name = new byte[100];        // file name. \0-padded
        byte[] mode = new byte[]{' ', ' ', ' ', '7','7','7',' ', 0}; // file mode, in octal. [HARCODED]
        byte[] uid = new byte[]{' ', ' ', ' ',' ',' ', '0',' ', 0};  // user id, in octal. [HARDCODED]
        byte[] gid = new byte[]{' ', ' ', ' ',' ',' ', '0',' ', 0};  // group id, in octal. [HARDCODED]
        byte[] size = new byte[12];     // Size of the file, in octal. not \0-terminated!
        byte[] mktime = new byte[12];   // Modification time, Unix time in octal. not \0-terminated!
        byte[] chekSum = new byte[8];   // Checksum (use spaces (0x20) when calculating the checksum)

        byte type = '0';   // only this value is supported by our implementation

        // copy stops at 100 bytes, so longer names are cut. A name of exactly 100 bytes has no
        // terminating NUL.
        copy(name, fName.getBytes(), 0);
        
        copy(header, name,  0);
        copy(header, mode,  100);
        copy(header, uid,   108);
        copy(header, gid,   116);
        
        String octSize = toUnsignedString(fSize,3);
        fill(size, (byte)' ');
        // Right-aligned octal followed by one space: size 1000 is octal 1750, written as seven
        // spaces, "1750", then a space.
        copy(size, octSize.getBytes(), 12 - octSize.length() - 1);
        copy(header, size, 124);
        
        String octMod = toUnsignedString(lastModified, 3);
        fill(mktime, (byte)' ');
        copy(mktime, octMod.getBytes(), 12 - octMod.length() - 1);
        copy(header, mktime, 136);
        
        header[156] = type;
        
        // The checksum is summed with its own field set to eight spaces, then written over them.
        fill(chekSum, (byte)' ');
        copy(header, chekSum, 148);
        calculateChecksum(header, chekSum);
        copy(header, chekSum, 148);
        
        return header;
    }
    
	private static int readBlock(InputStream stream, byte[] buffer) throws IOException {
		int n = 0;
		while (n < buffer.length) {
			int r = stream.read(buffer, n, buffer.length - n);
			if (r == -1) break;
			n += r;
		}
		return n;
	}

	private static void fill(byte[] arr, byte b) {
        for(int i = 0; i < arr.length; i++) arr[i] = b;
    }
    
    private static void copy(byte[] dest, byte[] src, int start) {
        for(int i = 0; i < src.length && start+i < dest.length; i++) dest[start+i] = src[i];
    }
    
    private static void calculateChecksum(byte[] arr, byte[] checkSum) {
        
        int sum = 0;  // the sum of value of all the bytes in this file header, treating each unsigned byte as an integer value
        
        // & 0xFF reads each byte as unsigned, so values above 127 add 128..255 instead of
        // negatives.
        for(int i = 0; i < arr.length; i++) sum += arr[i] & 0xFF;
        
        String chkSum = Integer.toOctalString(sum);    
        // The digits end at byte 5, byte 6 keeps its space and byte 7 becomes NUL. A sum of 4000
        // (octal 7640) gives two spaces, "7640", a space and NUL.
        copy(checkSum, chkSum.getBytes(), 8 - chkSum.length() - 2);  // nul and space should be the last two symbols
        checkSum[checkSum.length - 1] = (byte)0;

    }
    
    /**
     * Unsigned digits in base 2^shift. Shift 3 gives octal, so 8 becomes "10". The do-while makes
     * 0 give "0".
     */
    private static String toUnsignedString(long i, int shift) {
        char[] buf = new char[64];
        int charPos = 64;
        int radix = 1 << shift;
        long mask = radix - 1;
        do {
            buf[--charPos] = digits[(int)(i & mask)];
            i >>>= shift;
        } while (i != 0);

        return new String(buf, charPos, (64 - charPos));
    }
}
