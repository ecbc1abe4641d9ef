package com.bralazo.ssmanga;

/**
 * Gives the bytes of a page file's name for ChaKanActivity's ordering. No decoding is done here:
 * the name's own bytes come back unchanged.
 */
public class FileNameDecoder {
    public static byte[] decode(String s) {
        return s.getBytes();
    }
}
