/*
 * Static helpers for bytes and strings: reading whole streams, GZIP round trips, byte formatting,
 * block-wise public-key encryption with Base64 output, a digest over a set of strings, and
 * Adler-32 hashes of nested values. adlerHash and mapHash call each other, and each nested
 * collection or map is reduced to a long that is fed as eight bytes into a new checksum. Charset,
 * algorithm and message names come from the strings table filled when the class initialises.
 * readAll and compress rethrow I/O errors unchecked, while encryption and digest failures are
 * logged and give an empty string.
 */
package com.apptimize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.Adler32;
import java.util.zip.Checksum;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class Codec {
    private static final String logTag = Codec.class.getSimpleName();
    public static final byte[] EMPTY = new byte[]{};

    /**
     * Reads in 4096-byte chunks until end of stream and closes the stream on success and on
     * failure. An IOException leaves undeclared through sneakyThrow.
     */
    public static byte[] readAll(InputStream inputStream) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            try {
                byte[] buffer = new byte[4096];

                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, count);
                }
                inputStream.close();
                return outputStream.toByteArray();
            } finally {
                inputStream.close();
                outputStream.close();
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public static byte[] compress(String compressMe) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] bytesToCompress = compressMe.getBytes(strings[6]);

            GZIPOutputStream gzipOutputStream;
            gzipOutputStream = new GZIPOutputStream(outputStream);

            try {
                gzipOutputStream.write(bytesToCompress);
            } finally {
                gzipOutputStream.close();
                outputStream.close();
            }
            // The buffer is read only after the finally block has closed the GZIP stream, which
            // writes the remaining compressed data and the trailer; read earlier, the bytes would
            // be incomplete.
            return outputStream.toByteArray();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The GZIPInputStream constructor reads the header at once, so non-GZIP input fails here with
     * the declared IOException. The rest goes through readAll and is decoded with the charset
     * strings[9].
     */
    public static String decompress(byte[] decompressMe) throws IOException {
        GZIPInputStream gzipInputStream = new GZIPInputStream(
                new ByteArrayInputStream(decompressMe));
        byte[] bytes = readAll(gzipInputStream);
        return new String(bytes, strings[9]);
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(strings[5], b));
        }
        return sb.toString();
    }

    /**
     * Encrypts the bytes in blocks through encryptChunks and Base64-encodes the joined output.
     * Security and encoding exceptions are logged, and the method then returns the empty string
     * instead of throwing.
     */
    public static String encrypt(String stringToEncrypt) {
        String result = "";
        try {
            PublicKey publicKey = KeyFactory.getInstance(strings[3]).generatePublic(new X509EncodedKeySpec(EMPTY));
            Cipher cipher = Cipher.getInstance(strings[2]);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            result = Base64Encoder.encode(encryptChunks(stringToEncrypt.getBytes(strings[1]), Cipher.ENCRYPT_MODE, cipher));
        } catch (GeneralSecurityException e) {
            SdkLogger.errorTagged(logTag, strings[4], e);
        } catch (UnsupportedEncodingException e) {
            SdkLogger.errorTagged(logTag, strings[0], e);
        }
        return result;
    }

    /**
     * Each block goes through its own doFinal call and the outputs are joined in order: 100-byte
     * blocks when encrypting, 128 otherwise. For 250 bytes, full buffers are processed at indexes
     * 100 and 200. The buffer allocated at 200 shrinks to the 50 bytes left, and that last buffer
     * is processed after the loop.
     */
    private static byte[] encryptChunks(final byte[] data, final int opMode, final Cipher cipher)
            throws BadPaddingException, IllegalBlockSizeException {
        byte[] part = new byte[0];
        int bufferSize = opMode == Cipher.ENCRYPT_MODE ? 100 : 128;
        byte[] result = new byte[bufferSize];
        for (int bytesRead = 0; bytesRead < data.length; ++bytesRead) {
            if (bytesRead > 0 && bytesRead % bufferSize == 0) {
                part = concat(part, cipher.doFinal(result));

                // adjust our buffer size for the final part
                int nextSize = bufferSize;
                if (bytesRead + bufferSize > data.length) {
                    nextSize = data.length - bytesRead;
                }

                // reset buffer
                result = new byte[nextSize];
            }
            // Every buffer starts at a multiple of bufferSize, so the remainder is the offset
            // within the current buffer.
            result[bytesRead % bufferSize] = data[bytesRead];
        }

        return concat(part, cipher.doFinal(result));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }

    /**
     * Null lists are skipped and the rest merge into a sorted set, so duplicates collapse and
     * neither order nor list membership matters. For example, ["b","a"] plus ["a"] digests the
     * same as ["a","b"] alone. A missing algorithm or charset is logged and gives the empty
     * string.
     */
    public static String digestOf(List<String> stringsA, List<String> stringsB, List<String> stringsC, List<String> stringsD) {
        try {
            SortedSet<String> entities = new TreeSet<String>();
            if (stringsA != null) {
                entities.addAll(stringsA);
            }
            if (stringsB != null) {
                entities.addAll(stringsB);
            }
            if (stringsC != null) {
                entities.addAll(stringsC);
            }
            if (stringsD != null) {
                entities.addAll(stringsD);
            }

            MessageDigest md = MessageDigest.getInstance(strings[10]);
            for (String entity : entities) {
                // Two zero bytes before each string keep the boundaries in the input: ["ab"] feeds
                // 00 00 a b, while ["a","b"] feeds 00 00 a 00 00 b.
                md.update((byte) 0);
                md.update((byte) 0);
                md.update(entity.getBytes(strings[12]));
            }
            return toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            SdkLogger.error(logTag, strings[13], e);
        } catch (UnsupportedEncodingException e) {
            SdkLogger.error(logTag, strings[11], e);
        }
        return "";
    }

    /**
     * With this, 3.0, 3.0f and 3L all hash from the text "3", while 3.5 keeps its type and hashes
     * from "3.5".
     */
    private static Object normalize(Object obj) {
        // Normalize Double and Float values to Long, if the values are whole numbers.
        if (obj instanceof Double) {
            double dVal = ((Double) obj).doubleValue();
            if (dVal == (long) dVal) {
                return (long) dVal;
            }
        }
        if (obj instanceof Float) {
            float fVal = ((Float) obj).floatValue();
            if (fVal == (long) fVal) {
                return (long) fVal;
            }
        }
        return obj;
    }

    /**
     * Scalars hash from the default-charset bytes of their normalized toString, and null from the
     * bytes of strings[8]. A Collection becomes the XOR of its elements' hashes, so element order
     * does not matter, and that long is checksummed again as eight bytes. A Map is handled the
     * same way with mapHash's result.
     */
    public static long adlerHash(Object obj) {
        Adler32 adler32 = new Adler32();
        if (obj instanceof Collection<?>) {
            long collectionHash = 0;
            Collection<?> collection = (Collection<?>) obj;
            for (Object o : collection) {
                collectionHash = collectionHash ^ adlerHash(o);
            }
            updateChecksum(adler32, collectionHash);
            return adler32.getValue();
        }
        if (obj instanceof Map<?, ?>) {
            updateChecksum(adler32, mapHash((Map<?, ?>) obj));
            return adler32.getValue();
        }
        if (obj == null) {
            adler32.update(strings[8].getBytes());
        } else {
            adler32.update(normalize(obj).toString().getBytes());
        }
        return adler32.getValue();
    }

    // XOR of the per-entry checksums, so the result does not depend on iteration order.
    public static long mapHash(Map<?, ?> map) {
        long mapHash = 0;
        long entryHash = 0;
        Adler32 adler32 = new Adler32();

        // Adler32 is reset for each entry, then receives the key's hash and the value's hash in
        // that order, so swapping key and value changes the entry. An empty map yields 0.
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            adler32.reset();
            updateChecksum(adler32, adlerHash(entry.getKey()));
            updateChecksum(adler32, adlerHash(entry.getValue()));
            entryHash = adler32.getValue();
            mapHash = entryHash ^ mapHash;
        }

        return mapHash;
    }

    public static void updateChecksum(Checksum checksum, long value) {
        // Eight bytes, in ByteBuffer's default big-endian order.
        byte[] buffer = ByteBuffer.allocate(Long.SIZE / 8).putLong(value).array();
        checksum.update(buffer, 0, buffer.length);
    }

    /**
     * Runs only when RuntimeFlags.serializationChecks is set. The object is written to a discarded
     * buffer, and a serialization IOException is logged rather than thrown.
     */
    public static void checkSerializable(Object obj) {
        if (!RuntimeFlags.serializationChecks) {
            return;
        }

        try {
            new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(obj);
        } catch (IOException e) {
            SdkLogger.error(logTag, strings[7], e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each index has one fixed use in the methods above; the static block fills all 14 before any
     * method runs.
     */
    private static final String[] strings = new String[14];

    static {
        // String constants are stored XOR-encoded
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 'V');
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ ' ');
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 'j');
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 'v');
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 'R');
                    break;
            }
        }

        return new String(chars).intern();
    }
}
