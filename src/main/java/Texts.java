/*
 * Loads text resources into a shared StringBuffer and looks up strings by key in a binary
 * resource, keeping lookups in a cache. loadTextResource reads a whole resource as characters and
 * passes it through fromUTF8, leaving the decoded text in stringBuffer for the caller to read.
 * getString scans "/g.csr", which holds an int count followed by that many readUTF key/value
 * pairs, and getHashedString stores each result in hashedStrings so later calls skip the scan.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

class Texts
{
    public StringBuffer stringBuffer;
    public final String STRING_BIN = "/g.csr";
    
    Texts() {
        this.stringBuffer = new StringBuffer();
        this.hashedStrings = new Hashtable();
    }
    
    /**
     * Decodes one, two and three byte UTF-8 sequences by hand, so the output never has more chars
     * than the input has bytes. For example, 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
     */
    String fromUTF8(final byte[] bytes) {
        final int length = bytes.length;
        final char[] chars = new char[length];
        int curIn = 0;
        int curOut = 0;
        while (curIn < length) {
            final int charCode = bytes[curIn] & 0xFF;
            // Lead bytes 128 to 223 are all treated as two-byte starts, and 224 and up as
            // three-byte starts using only their low four bits.
            if (charCode < 128) {
                chars[curOut++] = (char)charCode;
            }
            else if (charCode < 224) {
                chars[curOut++] = (char)((charCode & 0x1F) << 6 | (bytes[++curIn] & 0x3F));
            }
            else {
                final int full = (charCode & 0xF) << 12 | (bytes[++curIn] & 0x3F) << 6 | (bytes[++curIn] & 0x3F);
                // skip the byte order mark
                if (full != 0xFEFF) {
                    chars[curOut++] = (char)full;
                }
            }
            ++curIn;
        }
        return new String(chars, 0, curOut);
    }
    
    final boolean loadTextResource(final String resName) {
        // Clearing first means a failed load does not leave text from an earlier resource in the
        // buffer.
        this.stringBuffer.setLength(0);
        boolean loaded;
        InputStream resourceAsStream = null;
        try {
            resourceAsStream = this.getClass().getResourceAsStream(resName);
            final InputStreamReader inputStreamReader = new InputStreamReader(resourceAsStream);
            int read = inputStreamReader.read();
            while (read != -1) {
                this.stringBuffer.append((char)read);
                read = inputStreamReader.read();
            }
            loaded = true;
            System.gc();
        }
        catch (Throwable t) {
            loaded = false;
        }
        finally {
            if (resourceAsStream != null) {
                try {
                    resourceAsStream.close();
                }
                catch (Throwable t2) {}
            }
        }
        // The chars read with the platform default charset are turned back into bytes with that
        // charset, then decoded as UTF-8. This runs even when loading failed, on whatever text was
        // read.
        final String fromUTF8 = this.fromUTF8(this.stringBuffer.toString().getBytes());
        this.stringBuffer.setLength(0);
        this.stringBuffer.append(fromUTF8);
        System.gc();
        return loaded;
    }
    
    /**
     * Reopens and scans the resource from the start on each call. It returns null when the key is
     * absent or on any read error.
     */
    final String getString(final String id) {
        InputStream resourceAsStream = null;
        try {
            resourceAsStream = this.getClass().getResourceAsStream(STRING_BIN);
            final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
            // The first int gives the number of key/value pairs that follow.
            for (int i = dataInputStream.readInt(); i > 0; --i) {
                final String key = dataInputStream.readUTF();
                final String value = dataInputStream.readUTF();
                if (key.equals(id)) {
                    return value.trim();
                }
            }
        }
        catch (Throwable t) {
            return null;
        }
        finally {
            if (resourceAsStream != null) {
                try {
                    resourceAsStream.close();
                }
                catch (Throwable t2) {}
            }
        }
        return null;
    }
    
    /**
     * Each id reads the resource at most once while its result stays in hashedStrings.
     */
    final String getHashedString(final String id) {
        String value;
        if (this.hashedStrings.containsKey(id)) {
            value = (String)this.hashedStrings.get(id);
        }
        else {
            value = this.getString(id);
            this.hashedStrings.put(id, value);
        }
        return value;
    }
    
    final Hashtable hashedStrings;
}
